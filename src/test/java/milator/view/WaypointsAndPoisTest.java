/*
 * Robolectric tests that drive the map activity through its options menu, dialogs, touch events
 * and list pages to create, name, edit, delete and search waypoints and points of interest. The
 * static helpers share one pattern: find a dialog (the latest alert, a shown one by title, or the
 * shown editor that has a name field), set a value, click a button. Wherever a result may need
 * queued work to run first, a step waits through AppState.idleUntil on a dialog title, the
 * navigator's view type or a list count, rather than asserting right after the click. One test
 * resets the app state and opens the map again to show that edits and deletes were stored.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import milator.data.TrailPoint;
import milator.test.AppState;
import milator.tracks.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class WaypointsAndPoisTest extends OnInstalledMap {
	/**
	 * Title of the most recently built alert dialog; String.valueOf turns a missing title into the
	 * text "null", so callers compare strings without a null check.
	 */
	private static String title() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Only the latest alert dialog counts: once a newer dialog is built, an older one with this
	 * title no longer matches.
	 */
	private static void waitForTitle(String title) throws InterruptedException {
		AppState.idleUntil(() -> title.equals(title()));
	}

	/** Picks a row of the New WayPoint choice dialog. */
	private static void choose(HelloActivity map, int row) {
		// The dialog is looked up by its title, and the two assertions pin the row order: row 0
		// uses the current location, row 1 picks a point on the map.
		AlertDialog pick = AppState.shownDialog("Select how you want to create Way Point");
		ListView choices = (ListView) pick.findViewById(ViewIds.list);
		assertEquals("Use current location", choices.getItemAtPosition(0));
		assertEquals("Select location on map", choices.getItemAtPosition(1));
		choices.setItemChecked(row, true);
		pick.findViewById(ViewIds.button1).performClick();
	}

	/** The way point editor (dialog 6). */
	private static android.app.Dialog editor() {
		// Scans every dialog shown so far and keeps the last one holding a name field, so when the
		// editor has been opened more than once the newest wins; null when none was shown.
		android.app.Dialog editor = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.findViewById(ViewIds.name) != null)
				editor = d;
		return editor;
	}

	private static void name(String name) {
		assertTrue(editor().isShowing());
		((EditText) editor().findViewById(ViewIds.name)).setText(name);
		editor().findViewById(ViewIds.save).performClick();
	}

	private static void tap(View map, int x, int y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper's clock by 400 ms and runs what is due by then, so work the
		// view posts with a delay inside that window finishes before the next step.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aWayPointSelectedOnTheMapIsNamedAndSaved() throws Exception {
		HelloActivity map = openMap();
		ZoomHandler view = page(map).mapView;
		shadowOf(map).clickMenuItem(16);
		choose(map, 1);
		tap(view, 240, 372);
		tap(view, 245, 375);
		assertEquals("Please enter WayPoint name and click Save.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.helpline)).getText().toString());
		name("Lunch spot");
		waitForTitle("Waypoint saved successfully.");
		assertTrue(new File(SessionStore.getInstance().getWaypointFile("alpine_test", "Alpine Test Resort")).exists());
	}

	@Test
	public void aWayPointAtTheCurrentLocationAsksItsNameAfterTheFix() throws Exception {
		HelloActivity map = openMap();
		LocationManager gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.0050);
		fix.setLongitude(7.7400);
		fix.setTime(System.currentTimeMillis());
		// Cancel on the locating dialog stops the fix: no name is asked.
		shadowOf(map).clickMenuItem(16);
		choose(map, 0);
		// With the current-location row chosen, Save on the untouched editor brings up the
		// "Locating yourself." dialog found next.
		editor().findViewById(ViewIds.save).performClick();
		AppState.shownDialog("Locating yourself.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(gps).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// The editor still asks to locate, so the late fix was not taken after the cancel.
		assertEquals("Please click Locate.", ((TextView) editor().findViewById(ViewIds.helpline)).getText().toString());

		shadowOf(map).clickMenuItem(16);
		choose(map, 0);
		editor().findViewById(ViewIds.save).performClick();
		// The prompt behind the locating dialog closed; the fix opens the name dialog again.
		editor().dismiss();
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.0120);
		fix.setLongitude(7.7500);
		fix.setAltitude(2100);
		fix.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(fix);
		// Waits for an editor showing the second fix's latitude, which tells it apart from a
		// prompt filled from the first fix at 46.0050.
		AppState.idleUntil(() -> editor().isShowing() && "46.012".equals(firstLine()));
		name("Chair top");
		waitForTitle("Waypoint saved successfully.");
	}

	private static String firstLine() {
		String line = ((TextView) editor().findViewById(ViewIds.firstline)).getText().toString();
		// Keeps the first six characters, e.g. a line starting 46.0120 becomes 46.012; lines of
		// six characters or fewer come back whole, so 46.01 would fail the comparison.
		return line.length() > 6 ? line.substring(0, 6) : line;
	}

	private static ListView listPage(HelloActivity map) {
		return (ListView) map.navigator.getCurrentView().findViewById(ViewIds.list);
	}

	private static void longPress(HelloActivity map, int row, int action) {
		ListView rows = listPage(map);
		// Calls the long-click listener directly with no view and the row as both position and id,
		// then picks an action by position; in these tests action 1 opens the name editor and
		// action 2 deletes.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
		AlertDialog actions = AppState.shownDialog("Select Action");
		ListView items = (ListView) AppState.find(actions.getWindow().getDecorView(), v -> v instanceof ListView);
		items.performItemClick(null, action, action);
	}

	@Test
	public void viewWayPointsSelectsEditsAndDeletesThemAndTheyLastAcrossARestart() throws Exception {
		HelloActivity map = openMap();
		map.navigator.saveWaypoint(46.0010f, 7.7330f, Float.NaN, "Meeting point", 2, null, -1);
		waitForTitle("Waypoint saved successfully.");
		map.navigator.saveWaypoint(46.0140f, 7.7590f, Float.NaN, "Summit view", 2, null, -1);
		waitForTitle("Waypoint saved successfully.");

		shadowOf(map).clickMenuItem(15);
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 6);
		// Both saved waypoints are listed; row 1 is Summit view, as the centre latitude 46.014
		// after the click shows, and the click switches to view type 3.
		assertEquals(2, listPage(map).getCount());
		listPage(map).performItemClick(null, 1, 1);
		assertEquals(3, map.navigator.getCurrentViewType());
		assertEquals(46.014, state(map).getCenter().getPoint().getLat(), 1e-4);

		shadowOf(map).clickMenuItem(15);
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 6);
		longPress(map, 0, 1);
		// An empty name raises the "Invalid POI Name" alert while the editor stays open, so the
		// next name() call types into the same editor.
		name("");
		assertEquals("Invalid POI Name", title());
		name("Meeting point east");
		waitForTitle("Waypoint saved successfully.");
		longPress(map, 1, 2);
		waitForTitle("Waypoint deleted.");

		// The second activity must list what the first left behind: one waypoint, with the edited
		// name and the original position.
		AppState.reset();
		HelloActivity again = openMap();
		shadowOf(again).clickMenuItem(15);
		AppState.idleUntil(() -> again.navigator.getCurrentViewType() == 6);
		assertEquals(1, listPage(again).getCount());
		TrailPoint kept = (TrailPoint) listPage(again).getItemAtPosition(0);
		assertEquals("Meeting point east", kept.getName());
		assertEquals(46.001f, kept.getLatitude(), 1e-5);
		assertEquals(7.733f, kept.getLongitude(), 1e-5);
		// The category reads -1, the same value saveWaypoint was given last.
		assertEquals(-1, kept.getCategory());
	}

	@Test
	public void viewPoisListsThemByCategoryAndTheArrowsWalkThem() throws Exception {
		HelloActivity map = openMap();
		map.findViewById(ViewIds.viewPoisButton).performClick();
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 7);
		ExpandableListView groups = (ExpandableListView) map.navigator.getCurrentView();
		GroupedListAdapter adapter = (GroupedListAdapter) groups.getExpandableListAdapter();
		assertTrue(adapter.getGroupCount() >= 4);
		groups.expandGroup(0);
		TextView lifts = (TextView) adapter.getGroupView(0, true, null, groups).findViewById(ViewIds.leftText);
		assertEquals("Lifts", lifts.getText().toString());
		View first = adapter.getChildView(0, 0, false, null, groups);
		assertEquals("Gondola Valley", ((TextView) first.findViewById(ViewIds.leftText)).getText().toString());
		// In an expandable list's flat positions, 0 is group 0's header, so with group 0 expanded
		// position 1 is its first child, Gondola Valley.
		groups.performItemClick(first, 1, 0);

		assertEquals(3, map.navigator.getCurrentViewType());
		assertEquals(45.99, state(map).getCenter().getPoint().getLat(), 1e-4);
		View left = map.findViewById(ViewIds.left_arrow_button), right = map.findViewById(ViewIds.right_arrow_button);
		// On the first POI the left arrow is hidden; one step right moves to 46.01 and reveals it,
		// and one step left returns to 45.99.
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		assertEquals(46.01, state(map).getCenter().getPoint().getLat(), 1e-4);
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		assertEquals(45.99, state(map).getCenter().getPoint().getLat(), 1e-4);
	}

	@Test
	public void searchPoisShowsTheMatchesOrAnEmptyList() throws Exception {
		HelloActivity map = openMap();
		shadowOf(map).clickMenuItem(19);
		AlertDialog prompt = AppState.shownDialog("Search POIs");
		((EditText) prompt.findViewById(ViewIds.inputKey)).setText("summit");
		prompt.findViewById(ViewIds.button1).performClick();
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 6);
		ListView hits = listPage(map);
		assertEquals(2, hits.getCount());
		assertNotNull(page(map).mapView.getPoiDrawInfo().currentPoint);

		map.navigator.restoreView();
		shadowOf(map).clickMenuItem(19);
		prompt = AppState.shownDialog("Search POIs");
		((EditText) prompt.findViewById(ViewIds.inputKey)).setText("zzz");
		prompt.findViewById(ViewIds.button1).performClick();
		// The wait also requires an empty list, so it cannot pass on a view type 6 page that still
		// holds the two rows from the first search.
		AppState.idleUntil(() -> map.navigator.getCurrentViewType() == 6 && listPage(map).getCount() == 0);
		TextView empty = (TextView) map.navigator.getCurrentView().findViewById(ViewIds.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertFalse(empty.getText().toString().isEmpty());
	}
}
