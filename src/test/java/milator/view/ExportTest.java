package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import milator.network.TrackExportService;
import milator.test.AppState;
import milator.test.Rides;
import milator.tracks.TrackFolder;
import milator.tracks.UserOptions;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends OnInstalledMap {
	/**
	 * Saves the options so they hold for the export that follows.
	 */
	static void options(String email, boolean toFile) {
		UserOptions opts = UserOptions.getInstance();
		opts.setEmail(email);
		opts.setExportFile(toFile);
		opts.save();
	}

	/**
	 * String.valueOf turns a null message into text, so the idle conditions can call contains or
	 * startsWith without a null check.
	 */
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static String title() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Home, Export All Tracks, Yes. */
	static ActivityController<HomeScreenActivity> exportAll() {
		ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		ListView menu = (ListView) AppState.find(home.get().findViewById(android.R.id.content), v -> v instanceof ListView);
		// Position 4 is Export All Tracks in the home menu's order; clicking it opens the
		// confirmation dialog.
		menu.performItemClick(null, 4, 4);
		AlertDialog ask = AppState.shownDialog("Export all tracks");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the Yes handler run, so the export has started before the caller waits on it.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return home;
	}

	String[] uploads() {
		// Sorted, so a comparison with an expected list does not depend on the order in which the
		// folder lists its files.
		String[] names = server.uploadFolder().list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void exportAllUploadsEverySetOnceAndShowsTheReport() throws Exception {
		options("skier@example.org", false);
		TrackFolder set = Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		AppState.serve(TrackExportService.class);
		exportAll();
		AppState.idleUntil(() -> title().startsWith("Track Export "));
		assertEquals("Track Export Done", title());
		assertTrue(message(), message().contains("1 new uploads SUCCESSFUL."));
		assertTrue(message(), message().contains("A new account has been created"));
		// One upload of a set leaves two files on the server, a gzipped stats file and a gzipped
		// GPX track.
		assertEquals(Arrays.asList("0_stats.gz", "0_trk.gpx.gz"), Arrays.asList(uploads()));
		// A set that uploaded successfully is marked read-only.
		assertTrue(set.isReadOnly());

		AppState.serve(TrackExportService.class);
		exportAll();
		AppState.idleUntil(() -> message().contains("ALREADY"));
		// The second export finds the set already uploaded and adds no files, so the count stays
		// at 2.
		assertTrue(message(), message().contains("0 new uploads SUCCESSFUL.") && message().contains("1 ALREADY uploaded."));
		assertEquals(2, uploads().length);
	}

	@Test
	public void aFinishedExportsResultShowsOnceWhenTheScreenComesBack() throws Exception {
		options("skier@example.org", false);
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		// The upload is held until the screen has been left.
		milator.test.HoldingServer slow = new milator.test.HoldingServer(server.host());
		milator.tracks.ServerClient.getInstance().setServerHost(slow.host());
		AppState.serve(TrackExportService.class);
		ActivityController<HomeScreenActivity> home = exportAll();
		AppState.idleUntil(() -> slow.requests.get() == 1);
		home.pause();
		slow.release();
		// Waits, with the screen paused, until the service's status code reaches 2, so the result
		// is ready before resume.
		AppState.idleUntil(() -> TrackExportService.getStatus().getCode() == 2);
		home.resume();
		// Resuming shows the finished export's report.
		assertEquals("Track Export Done", title());
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shown.dismiss();
		// After dismissal, a further pause and resume must not show the same report again.
		home.pause().resume();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exportAndReExportOfTheSelectedSets() throws Exception {
		options("skier@example.org", false);
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		HelloActivity nav = ViewTracksTest.navigator();
		ListView tracks = ViewTracksTest.openSet(nav);
		AppState.serve(TrackExportService.class);
		// The first click uploads the set; the second click finds it already uploaded.
		tracks.findViewById(ViewIds.exportButton).performClick();
		AppState.idleUntil(() -> message().contains("1 new uploads SUCCESSFUL."));
		AppState.serve(TrackExportService.class);
		tracks.findViewById(ViewIds.exportButton).performClick();
		AppState.idleUntil(() -> message().contains("1 ALREADY uploaded."));
		AppState.serve(TrackExportService.class);
		// Options-menu item 9 exports the set again and the server counts it as new, so two
		// successful uploads of two files each leave four.
		shadowOf(nav).clickMenuItem(9);
		AppState.idleUntil(() -> message().contains("1 new uploads SUCCESSFUL."));
		assertEquals(4, uploads().length);
	}

	@Test
	public void toTheSdCardTheSetsAreWrittenAsGpxFiles() throws Exception {
		// No email, but export to file, so the sets are written to the export directory and
		// nothing is sent to the server.
		options("", true);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		// Waits 2 ms so the second recording starts in a later millisecond than the first.
		Thread.sleep(2);
		// Recorded with no locations, so the export reports it as empty.
		Rides.record("alpine_test", "Alpine Test Resort");
		AppState.serve(TrackExportService.class);
		exportAll();
		AppState.idleUntil(() -> "Track Export Done".equals(title()));
		assertTrue(message(), message().contains("1 new uploads SUCCESSFUL.\n, 1 EMPTY ignored."));
		String[] files = new File(UserOptions.getInstance().requireExportDirectory()).list();
		// The empty set's file is begun before the set is found empty.
		assertEquals(2, files.length);
		for (String f : files)
			assertTrue(f, f.endsWith(".gpx.gz"));
		assertEquals(0, uploads().length);
	}

	@Test
	public void withNoEmailTheMissingEmailDialogLeadsToOptions() throws Exception {
		options("", false);
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		HomeScreenActivity home = exportAll().get();
		assertEquals("Missing Email", title());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRejectedUploadCountsAsFailedAndTheSetStaysUnexported() throws Exception {
		options("skier@example.org", false);
		// A two-point track near latitude and longitude 10, so the set lies outside the resort and
		// the server rejects its upload.
		java.util.List<Location> outside = Rides.along(new double[][] { { 10, 10 }, { 10.01, 10.01 } }, 1700000000000L, 5, 10, 100, 0);
		TrackFolder set = Rides.record("alpine_test", "Alpine Test Resort", outside);
		AppState.serve(TrackExportService.class);
		exportAll();
		AppState.idleUntil(() -> title().startsWith("Track Export "));
		assertEquals("Track Export Error", title());
		assertTrue(message(), message().contains("1 failed uploads."));
		// A failed upload leaves the set writable and the server folder empty.
		assertFalse(set.isReadOnly());
		assertEquals(0, uploads().length);
	}

	@Test
	public void cancelOnTheProgressDialogStopsTheExport() throws Exception {
		options("skier@example.org", false);
		TrackFolder set = Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		// Holds the first request, so Cancel can be pressed while the export waits on it.
		milator.test.HoldingServer slow = new milator.test.HoldingServer(null);
		milator.tracks.ServerClient.getInstance().setServerHost(slow.host());
		AppState.serve(TrackExportService.class);
		exportAll();
		AppState.idleUntil(() -> slow.requests.get() == 1);
		AppState.shownDialog("Track Export").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		slow.release();
		// After release, the background work gets 200 ms to finish before the looper is drained
		// again, so a late report would show up here.
		Thread.sleep(200);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(title(), title().startsWith("Track Export "));
		// Cancelling returns the service's status code to 0, and the set stays writable.
		assertEquals(0, TrackExportService.getStatus().getCode());
		assertFalse(set.isReadOnly());
	}
}
