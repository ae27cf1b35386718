package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import milator.network.MapDownloadService;
import milator.test.AppState;
import milator.tracks.SessionStore;
import milator.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class MapnameDownloadScreenTest extends WithServer {
	private MapnameDownloadScreen open() {
		return Robolectric.buildActivity(MapnameDownloadScreen.class).setup().get();
	}

	/**
	 * The screen's content is a single ViewAnimator, and its current child is the page on show.
	 */
	private static ViewAnimator pages(MapnameDownloadScreen screen) {
		return (ViewAnimator) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(View row) {
		return ((TextView) row).getText().toString();
	}

	/** Refreshes the resort list from the server and opens the Europe region. */
	static ExpandableListView europe(MapnameDownloadScreen screen) throws Exception {
		// Before the first refresh, the animator's first child is the Refresh button.
		Button refresh = (Button) pages(screen).getChildAt(0);
		assertEquals("Refresh", refresh.getText().toString());
		refresh.performClick();
		// The resort list is fetched off the main thread, and the animator switches to the region
		// ListView once it arrives.
		AppState.idleUntil(() -> pages(screen).getCurrentView() instanceof ListView);
		ListView regions = (ListView) pages(screen).getCurrentView();
		assertEquals(2, regions.getCount());
		assertEquals("Europe", text(regions.getAdapter().getView(0, null, regions)));
		assertEquals("North America", text(regions.getAdapter().getView(1, null, regions)));
		// Choosing Europe moves the animator to its countries, and expanding group 0 shows that
		// country's resorts.
		regions.performItemClick(null, 0, 0);
		ExpandableListView groups = (ExpandableListView) pages(screen).getCurrentView();
		groups.expandGroup(0);
		return groups;
	}

	@Test
	public void refreshFetchesTheResortListAndShowsRegionsGroupsAndResorts() throws Exception {
		MapnameDownloadScreen screen = open();
		ExpandableListView groups = europe(screen);
		// The fetched resort list is saved to the resort file.
		assertTrue(FileUtil.exists(SessionStore.getInstance().getResortFile()));
		assertEquals("Switzerland", text(groups.getExpandableListAdapter().getGroupView(0, true, null, groups)));
		assertEquals("Alpine Test Resort", text(groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)));
	}

	@Test
	public void aResortPastTheSeasonEndShowsLicenseExpiredAndDetailsOpensRenew() throws Exception {
		MapnameDownloadScreen screen = open();
		ExpandableListView groups = europe(screen);
		View row = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
		// Flat position 1 is the first resort, listed under the expanded group at position 0.
		groups.performItemClick(row, 1, 0);
		AlertDialog expired = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("License Expired", shadowOf(expired).getTitle().toString());
		expired.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent renew = shadowOf(screen).getNextStartedActivity();
		assertTrue(renew.getDataString().startsWith("http://" + server.host() + "/main/renew?rand="));
	}

	private static void enterKey(String key) {
		AlertDialog prompt = AppState.shownDialog("Activation key");
		((EditText) prompt.findViewById(ViewIds.inputKey)).setText(key);
		// Confirms the entered key; the check runs off the main thread, so callers idle until its
		// toast or result dialog appears.
		prompt.findViewById(ViewIds.button1).performClick();
	}

	private static String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void behindTheGateAKeyIsAskedCheckedAndTheMapIsDownloadedAndInstalled() throws Exception {
		MapnameDownloadScreen screen = open();
		AppState.serve(MapDownloadService.class);
		screen.startMapLoad("alpine_test", "Alpine Test Resort");
		// With no key stored, starting the download opens the activation-key dialog first.
		screen.loader.startMapDownload("alpine_test", "Alpine Test Resort");

		enterKey("NOT-A-KEY");
		AppState.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A rejected key shows a toast, and a key can then be entered again.
		assertEquals("Key NOT-A-KEY is invalid or is in use on a different device.", ShadowToast.getTextOfLatestToast());

		enterKey("TEST-KEY-1");
		AppState.idleUntil(() -> latestTitle().startsWith("Download "));
		assertEquals("Download Successful!!", latestTitle());
		// Accepted keys are stored in keys_5.xml, beside resort.txt.
		String keys = FileUtil.readText(SessionStore.getInstance().getResortFile().replace("resort.txt", "keys_5.xml"));
		assertTrue(keys, keys.contains("TEST-KEY-1"));
		SessionStore store = SessionStore.getInstance();
		assertTrue(store.hasMap("alpine_test"));
		String dir = store.getMapPath("alpine_test");
		// The archive's files are unpacked into the map directory, and map.zip itself is removed.
		for (String f : new String[] { "metadata.xml", "l.txt", "l.qix", "gis.properties", "default.poi.gz", "15_11657_17088.png" })
			assertTrue(f, new File(dir + f).exists());
		assertFalse(new File(dir + "map.zip").exists());
		// The resort's maximum zoom of 15 and a nonzero timestamp are recorded.
		assertEquals(15, store.getResortInfo("alpine_test").getMaxZoom());
		assertTrue(store.getResortInfo("alpine_test").getTimestamp() > 0);

		MapnameScreen installed = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		// The installed resort is listed before the Add Maps+ entry.
		ListView maps = (ListView) ((ViewGroup) installed.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Alpine Test Resort", text(maps.getAdapter().getView(0, null, maps)));
		assertEquals("Add Maps+", text(maps.getAdapter().getView(1, null, maps)));
	}

	@Test
	public void aServerErrorReplyEndsInAnErrorDialogAndLeavesNoMap() throws Exception {
		MapnameDownloadScreen screen = open();
		AppState.serve(MapDownloadService.class);
		// Menu item 1 asks for a key without starting a download.
		shadowOf(screen).clickMenuItem(1);
		enterKey("ALPINE-ONLY");
		AppState.idleUntil(() -> "Activation key successfully verified!!".equals(ShadowToast.getTextOfLatestToast()));

		screen.startMapLoad("pine_ridge", "Pine Ridge");
		screen.loader.startMapDownload("pine_ridge", "Pine Ridge");
		AppState.idleUntil(() -> latestTitle().startsWith("Download "));
		// With only that key verified, the Pine Ridge download ends in Download Failed with the
		// resort named, and no map is installed.
		assertEquals("Download Failed!!", latestTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Pine Ridge"));
		assertFalse(SessionStore.getInstance().hasMap("pine_ridge"));
	}

	@Test
	public void cancelOnTheProgressDialogStopsTheDownload() throws Exception {
		MapnameDownloadScreen screen = open();
		// A key is stored beforehand, so the download goes straight to the held server with no
		// prompt.
		SessionStore.getInstance().markEntry("TEST-KEY-1");
		milator.test.HoldingServer slow = new milator.test.HoldingServer(null);
		milator.tracks.ServerClient.getInstance().setServerHost(slow.host());
		AppState.serve(MapDownloadService.class);
		screen.startMapLoad("alpine_test", "Alpine Test Resort");
		screen.loader.startMapDownload("alpine_test", "Alpine Test Resort");
		AppState.idleUntil(() -> slow.requests.get() == 1);
		// While the request is held, the service reports status code 1.
		assertEquals(1, MapDownloadService.getStatus().getCode());
		AppState.shownDialog("Downloading map").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		slow.release();
		// The released request gets 200 ms before the looper is drained again, so a late result
		// dialog would show up here.
		Thread.sleep(200);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// After Cancel, the status is 0, no download result dialog shows, and the map is not
		// installed.
		assertEquals(0, MapDownloadService.getStatus().getCode());
		assertFalse(latestTitle(), latestTitle().startsWith("Download "));
		assertFalse(SessionStore.getInstance().hasMap("alpine_test"));
	}
}
