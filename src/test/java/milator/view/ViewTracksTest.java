/*
 * Walks the track navigator opened from row 2 of the home menu. It checks the map list (view type
 * 1), the day list (0) and the track list (2), with Back returning through each level, the stats
 * (4) and summary (5) pages, playback and viewing on the map page (3), deletion of sets, days and
 * maps, and importing a .track file. viewTracks records one lift-and-run set first. The static
 * helpers are also used by OptionsTest.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import milator.test.AppState;
import milator.test.Rides;
import milator.tracks.SessionStore;
import milator.tracks.TrackFolder;
import milator.tracks.TrackStore;
import milator.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class ViewTracksTest extends OnInstalledMap {
	TrackFolder set;

	/** Home, View Tracks: the navigator on its map list, with one recording of ours. */
	HelloActivity viewTracks() throws Exception {
		// The recorded set is kept so the delete test can check whether its folder still exists.
		set = Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		return navigator();
	}

	/** Home, View Tracks. */
	static HelloActivity navigator() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ListView menu = (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		menu.performItemClick(null, 2, 2);
		Intent tm = shadowOf(home).getNextStartedActivity();
		HelloActivity nav = Robolectric.buildActivity(HelloActivity.class, tm).setup().get();
		ShadowLooper.idleMainLooper();
		return nav;
	}

	static ListView list(HelloActivity nav) {
		// On the map and day pages the list is found by ViewIds.list inside the page. On the track
		// page the current view is itself the list, as openSet shows.
		return (ListView) nav.navigator.getCurrentView().findViewById(ViewIds.list);
	}

	static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	/** Opens the map, its day and selects the one set on the track list. */
	static ListView openSet(HelloActivity nav) {
		// The first click opens the map's day list and the second opens that day's track list. The
		// list has two more rows than there are sets (three rows for one set, four for two), and
		// row 1 is checked as the set.
		list(nav).performItemClick(null, 0, 0);
		list(nav).performItemClick(null, 0, 0);
		ListView tracks = (ListView) nav.navigator.getCurrentView();
		tracks.setItemChecked(1, true);
		return tracks;
	}

	static String texts(View page) {
		StringBuilder out = new StringBuilder();
		RecordingTest.collect(page, out);
		return out.toString();
	}

	@Test
	public void theMapListOpensDaysAndTracksAndBackWalksBack() throws Exception {
		HelloActivity nav = viewTracks();
		assertEquals(1, nav.navigator.getCurrentViewType());
		assertEquals("Alpine Test Resort", row(list(nav), 0));
		list(nav).performItemClick(null, 0, 0);
		assertEquals(0, nav.navigator.getCurrentViewType());
		assertEquals(1, list(nav).getCount());
		list(nav).performItemClick(null, 0, 0);
		assertEquals(2, nav.navigator.getCurrentViewType());
		ListView tracks = (ListView) nav.navigator.getCurrentView();
		assertEquals(3, tracks.getCount());
		// The track page carries all six action buttons.
		for (int id : new int[] { ViewIds.selectAll, ViewIds.playButton, ViewIds.viewButton, ViewIds.statsButton,
				ViewIds.exportButton, ViewIds.summaryButton })
			assertNotNull(tracks.findViewById(id));

		back(nav);
		assertEquals(0, nav.navigator.getCurrentViewType());
		back(nav);
		assertEquals(1, nav.navigator.getCurrentViewType());
		back(nav);
		assertTrue(nav.isFinishing());
	}

	/**
	 * Sends a key down and a key up, then idles the looper. Each call goes back one level, and the
	 * third call finishes the activity.
	 */
	static void back(HelloActivity nav) {
		nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void statsSummaryAndReAnalyzeShowTheLiftRideAndTheRun() throws Exception {
		HelloActivity nav = viewTracks();
		ListView tracks = openSet(nav);
		tracks.findViewById(ViewIds.statsButton).performClick();
		AppState.idleUntil(() -> nav.navigator.getCurrentViewType() == 4);
		View page = nav.navigator.getCurrentView();
		String shown = texts(page);
		assertTrue(shown, shown.contains("Lift - Gondola Valley"));
		assertTrue(shown, shown.contains("Blue Valley Run"));
		// With the default options the stats page uses km and kph, while OptionsTest shows miles
		// once metric position 1 is saved.
		assertTrue(shown, shown.contains("Dist in km, speed in kph"));
		// The run header is found as the RelativeLayout tagged with a Pair whose second part is
		// the trail list view. Clicking the header toggles that view between VISIBLE and GONE.
		View runHeader = AppState.find(page, v -> v instanceof android.widget.RelativeLayout && v.getTag() instanceof milator.util.Pair);
		View trails = (View) ((milator.util.Pair) runHeader.getTag()).second;
		assertEquals(View.VISIBLE, trails.getVisibility());
		runHeader.performClick();
		assertEquals(View.GONE, trails.getVisibility());
		runHeader.performClick();
		assertEquals(View.VISIBLE, trails.getVisibility());

		back(nav);
		tracks.findViewById(ViewIds.summaryButton).performClick();
		AppState.idleUntil(() -> nav.navigator.getCurrentViewType() == 5);
		String totals = texts(nav.navigator.getCurrentView());

		back(nav);
		// Menu item 3 analyses the set again and must produce exactly the text of the first stats
		// page.
		shadowOf(nav).clickMenuItem(3);
		AppState.idleUntil(() -> nav.navigator.getCurrentViewType() == 4);
		assertEquals(shown, texts(nav.navigator.getCurrentView()));
		assertTrue(totals, totals.length() > 0);
	}

	@Test
	public void playRunsTheBallOverTheSetUntilItEnds() throws Exception {
		HelloActivity nav = viewTracks();
		ListView tracks = openSet(nav);
		tracks.findViewById(ViewIds.playButton).performClick();
		assertEquals(3, nav.navigator.getCurrentViewType());
		ZoomHandler map = page(nav).mapView;
		// ballActive is private, so reflection reads it. It is true right after play is pressed,
		// and the wait ends when playback clears it.
		java.lang.reflect.Field ball = ZoomHandler.class.getDeclaredField("ballActive");
		ball.setAccessible(true);
		assertTrue(ball.getBoolean(map));
		AppState.idleUntil(() -> {
			try {
				return !ball.getBoolean(map);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void viewLoadsTheSetIntoTheMapPage() throws Exception {
		HelloActivity nav = viewTracks();
		ListView tracks = openSet(nav);
		tracks.findViewById(ViewIds.viewButton).performClick();
		AppState.idleUntil(() -> nav.navigator.getCurrentViewType() == 3);
		// Once view type 3 is reached, no "Loading Tracks" dialog may still be showing, and the
		// map view's unique track must contain points.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && "Loading Tracks".equals(String.valueOf(shadowOf(d).getTitle())));
		assertTrue(page(nav).mapView.getUniqueTrack().getElements().hasMoreElements());
	}

	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteRemovesSetsDaysAndMapsFromTheListsAndTheDisk() throws Exception {
		HelloActivity nav = viewTracks();
		// A second set is recorded, so the track list has four rows, two of them sets.
		TrackFolder second = Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700001000000L));
		ListView tracks = openSet(nav);
		assertEquals(4, tracks.getCount());
		// Menu item 14 deletes the checked set, which leaves one row fewer. The XOR requires that
		// exactly one of the two set folders remains.
		shadowOf(nav).clickMenuItem(14);
		AppState.idleUntil(() -> "Selected tracks deleted successfully.".equals(message()));
		assertEquals(3, ((ListView) nav.navigator.getCurrentView()).getCount());
		assertTrue(new File(set.getPath()).exists() ^ new File(second.getPath()).exists());

		back(nav);
		// Menu item 13 puts the day list into selection. Checking row 0 and pressing leftButton
		// deletes that day, which leaves no days and no tracks.
		shadowOf(nav).clickMenuItem(13);
		list(nav).setItemChecked(0, true);
		nav.navigator.getCurrentView().findViewById(ViewIds.leftButton).performClick();
		AppState.idleUntil(() -> "Tracks for selected days deleted successfully.".equals(message()));
		assertEquals(0, list(nav).getAdapter().getCount());
		assertEquals(0, TrackStore.getInstance().listTracks("alpine_test").size());

		// A new recording puts a map back in the list, so the map-level delete through menu item
		// 12 has something to remove, along with its whole track directory.
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700002000000L));
		back(nav);
		String trackDir = SessionStore.getInstance().getTrackDir("alpine_test", null, false);
		shadowOf(nav).clickMenuItem(12);
		list(nav).setItemChecked(0, true);
		nav.navigator.getCurrentView().findViewById(ViewIds.leftButton).performClick();
		AppState.idleUntil(() -> "Tracks for selected maps deleted successfully.".equals(message()));
		assertEquals(0, list(nav).getAdapter().getCount());
		assertFalse(new File(trackDir).exists());
	}

	@Test
	public void addTracksImportsTheTrackFilesOfTheMapFolder() throws Exception {
		// Writes lunch.track into the map folder as alternating latitude and longitude lines taken
		// from the run's fixes. Menu item 21 then imports it, and the test waits for the message
		// that contains "Time taken=".
		FileUtil.verbose = true;
		HelloActivity map = openMap();
		FileWriter out = new FileWriter(SessionStore.getInstance().getMapPath("alpine_test") + "lunch.track");
		for (Location l : Rides.liftAndRun(1700000000000L)[1])
			out.write(l.getLatitude() + "\n" + l.getLongitude() + "\n");
		out.close();
		shadowOf(map).clickMenuItem(21);
		AppState.idleUntil(() -> message().contains("Time taken="));
		assertEquals(1, TrackStore.getInstance().listTracks("alpine_test").size());
		List sets = ((milator.tracks.Trackable) TrackStore.getInstance().listTracks("alpine_test").get(0)).getChildren();
		assertEquals(1, sets.size());
		// The import creates one day with one set that holds more than one item.
		assertTrue(((TrackFolder) sets.get(0)).getItems().size() > 1);
	}
}
