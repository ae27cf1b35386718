/*
 * Records rides through the TrackManager service with simulated GPS fixes. The tests then check
 * the files written into the set's folder and the trail names that TrackAnalyzer finds.
 * startRecording first sees the record button refused with "License Expired", then registers the
 * service with AppState.serve and starts tracking from the navigator. ride feeds fixes in order
 * and advances the main looper by the gap between them. previous is kept across calls, so the run
 * continues on the lift's clock. Other tests cover the periodic save, failures while saving and
 * starting, leaving the page before the service answers, and live stats.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import milator.analysis.AnalysisListener;
import milator.analysis.TrackAnalyzer;
import milator.analysis.TrailSegment;
import milator.test.AppState;
import milator.test.Rides;
import milator.tracker.TrackManager;
import milator.tracks.TrackFolder;
import milator.tracks.TrackStore;
import milator.tracks.Trackable;
import milator.util.Pair;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends OnInstalledMap {
	/**
	 * Both fields are set by startRecording, or directly by the test that leaves the page. The
	 * ride and failure checks then use them.
	 */
	LocationManager gps;
	TrackManager service;

	/** The map page, recording started behind the season check, at the navigator's start. */
	HelloActivity startRecording() throws Exception {
		HelloActivity map = openMap();
		gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.findViewById(ViewIds.recordButton).performClick();
		// The record button only shows this dialog and starts nothing, so tracking is started
		// directly through the navigator below.
		assertEquals("License Expired", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(TrackManager.isRunning());

		// The service is registered before startTracking is called. The test then waits for
		// isRunning instead of assuming that the start takes effect at once.
		service = AppState.serve(TrackManager.class);
		map.navigator.startTracking();
		AppState.idleUntil(TrackManager::isRunning);
		return map;
	}

	List<Location> lift, run;

	/**
	 * previous holds the time of the last fix that was fed, and stays -1 until the first fix.
	 * Because it survives between ride calls, the gap between the lift and the run is also idled.
	 */
	long previous = -1;

	void ride(List<Location> fixes) {
		// The fixes come as the GPS sends them, each at its own time.
		if (previous < 0)
			previous = fixes.get(0).getTime();
		for (Location l : fixes) {
			// The looper clock moves on by the gap between fixes, for example 2000 ms between the
			// lift's last fix and the run's first. Timed work such as periodic tasks therefore
			// sees the same gaps as the fixes.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(l.getTime() - previous, java.util.concurrent.TimeUnit.MILLISECONDS);
			// The fix is stamped with the advanced clock, so its elapsed time matches the clock
			// when it is delivered.
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(gps).simulateLocation(l);
			previous = l.getTime();
		}
		// A final idle runs whatever the last fix posted before the caller goes on.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	void rides() {
		lift = Rides.along(Rides.GONDOLA_VALLEY, 1700000000000L, 5, 10, 1500, 0.2);
		// The run starts 2000 ms after the lift's last fix, so the two rides stay in order in
		// time.
		run = Rides.along(Rides.BLUE_VALLEY_RUN, lift.get(lift.size() - 1).getTime() + 2000, 10, 10, 2090, -0.15);
	}

	/** The one recorded set, and the names of what its analysis found. */
	static Pair<TrackFolder, List<String>> analysed() throws Exception {
		// Requires exactly one day holding one set. The analyzer runs on this thread through
		// run(), so the listener has already stored its result when the next lines read it.
		Vector days = TrackStore.getInstance().listTracks("alpine_test");
		assertEquals(1, days.size());
		Vector sets = ((Trackable) days.get(0)).getChildren();
		assertEquals(1, sets.size());
		TrackFolder set = (TrackFolder) sets.get(0);
		// A one-element array gives the anonymous listener somewhere to write, since it cannot
		// assign a local variable.
		Vector[] result = { null };
		TrackAnalyzer analyzer = new TrackAnalyzer(new AnalysisListener() {
			public void onResult(Vector v, boolean error, String message) {
				result[0] = error ? null : v;
			}
		}, "alpine_test");
		analyzer.addTrack(set);
		analyzer.run();
		List<String> found = new ArrayList<>();
		// The first result is a Pair whose second part is the Vector of TrailSegments. Their names
		// are collected in the order they were found.
		for (Object s : (Vector) ((Pair) result[0].get(0)).second)
			found.add(((TrailSegment) s).getName());
		return new Pair<>(set, found);
	}

	@Test
	public void recordingSavesTheTrackAndItsAnalysisOfOneLiftRideAndOneRun() throws Exception {
		HelloActivity map = startRecording();
		// The options menu is rebuilt, and the test waits for the record button to read "Stop",
		// which confirms the screen has seen the running service.
		map.supportInvalidateOptionsMenu();
		AppState.idleUntil(() -> "Stop".equals(((Button) map.findViewById(ViewIds.recordButton)).getText().toString()));
		NotificationManager notes = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 4's content intent reopens HelloActivity with the same mode and key extras
		// that the map list uses.
		Notification note = shadowOf(notes).getNotification(4);
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(HelloActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("mm", tap.getStringExtra("mode"));
		assertEquals("alpine_test", tap.getStringExtra("key"));

		rides();
		ride(lift);
		ride(run);
		map.navigator.stopTracking();
		assertFalse(TrackManager.isRunning());

		Pair<TrackFolder, List<String>> result = analysed();
		List<String> files = Arrays.asList(new File(result.first.getPath()).list());
		String start = "" + lift.get(0).getTime();
		// After stopping, the set has a .trk and a .uniq file named by the first fix's time, plus
		// trk.comp and seg.las.
		assertTrue(files.toString(), files.containsAll(Arrays.asList(start + ".trk", start + ".uniq", "trk.comp", "seg.las")));
		// The analysis finds the lift, then a segment named RUN, then the named run.
		assertEquals(Arrays.asList("Gondola Valley", "RUN", "Blue Valley Run"), result.second);
	}

	@Test
	public void thePeriodicSaveSavesAndAnalysesThePointsSoFar() throws Exception {
		HelloActivity map = startRecording();
		rides();
		ride(lift);
		// Runs one periodic save of the service. In the middle of a recording this leaves trk.run,
		// and trk.comp does not exist yet.
		new milator.tracker.PeriodicSaveTaskAccess(service).run();
		TrackFolder set = TrackManager.getRegion();
		List<String> files = Arrays.asList(new File(set.getPath()).list());
		String first = "" + lift.get(0).getTime();
		assertTrue(files.toString(), files.containsAll(Arrays.asList(first + ".trk", first + ".uniq", "trk.run", "seg.las")));
		assertFalse(files.contains("trk.comp"));

		ride(run);
		map.navigator.stopTracking();
		files = Arrays.asList(new File(set.getPath()).list());
		// After more fixes and a stop, a second .trk named by the run's first fix time exists next
		// to the first one.
		assertTrue(files.toString(), files.contains(run.get(0).getTime() + ".trk"));
		assertEquals(Arrays.asList("Gondola Valley", "RUN", "Blue Valley Run"), analysed().second);
	}

	@Test
	public void aSaveThatFailsSaysSoAndAStartThatFailsLeavesNothingRunning() throws Exception {
		startRecording();
		rides();
		ride(lift);
		// The set's folder is gone, a file in its place.
		String set = TrackManager.getRegion().getPath();
		// The set's folder is replaced by a plain file, so the periodic save cannot write into it.
		milator.util.FileUtil.deleteRecursive(set);
		assertTrue(new File(set).createNewFile());
		new milator.tracker.PeriodicSaveTaskAccess(service).run();
		NotificationManager notes = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failed save is reported through the ticker text of notification 4.
		assertEquals("Track Not Saved", String.valueOf(shadowOf(notes).getNotification(4).tickerText));
		service.stopTracking();

		// Today's folder can't be made: a file has its name.
		Calendar now = Calendar.getInstance();
		String tracks = milator.tracks.SessionStore.getInstance().getTrackDir("alpine_test", "Alpine Test Resort", true);
		// Builds today's folder name the way the store names days. Calendar.MONTH counts from 0,
		// so a December day gives a name that starts with 11_.
		String today = tracks + now.get(Calendar.MONTH) + "_" + now.get(Calendar.DATE) + "_" + now.get(Calendar.YEAR);
		milator.util.FileUtil.deleteRecursive(today);
		assertTrue(new File(today).createNewFile());
		// With a file in place of today's folder, startTracking throws TrackException. The checks
		// that follow require that the failed start released its wake lock and its GPS listeners,
		// and that it reports not running.
		milator.tracker.TrackManager.setRegion("alpine_test", "Alpine Test Resort");
		try {
			service.startTracking();
		} catch (milator.tracker.TrackException expected) {
		}
		assertFalse(TrackManager.isRunning());
		assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingThePageBeforeTheServiceAnswersStillRecordsAndReleasesTheService() throws Exception {
		HelloActivity map = openMap();
		gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		service = AppState.serve(TrackManager.class);
		map.navigator.startTracking();
		// The pending start is cancelled right after it begins. The service still starts running,
		// and no service connection stays bound on the application.
		map.navigator.cancelPending();
		AppState.idleUntil(TrackManager::isRunning);
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void currentStatsAnalysesTheLiveRecordingAndShowsTheSummary() throws Exception {
		HelloActivity map = startRecording();
		rides();
		ride(lift);
		ride(run);
		// Menu item 20 analyses the recording while it is still live and opens the stats page,
		// view type 4.
		shadowOf(map).clickMenuItem(20);
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 4);
		android.view.View page = map.navigator.getCurrentView();
		StringBuilder texts = new StringBuilder();
		collect(page, texts);
		assertTrue(texts.toString(), texts.toString().contains("Lift - Gondola Valley"));
		assertTrue(texts.toString(), texts.toString().contains("Blue Valley Run"));
	}

	/**
	 * Walks the view tree depth first and adds each TextView's text followed by '|'. Checks such
	 * as "1 days|" can therefore match the end of a label. Other test classes reuse this helper.
	 */
	static void collect(android.view.View v, StringBuilder out) {
		if (v instanceof android.widget.TextView)
			out.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}
}
