/*
 * Drives the map list activity under Robolectric with two maps installed before each test. It
 * checks that a map row opens the map page, that the add row opens the download screen, that edit
 * mode deletes checked maps from both the store and the disk, that a map list file which can't be
 * read is moved aside to a .bad copy, and that the menu goes home or closes the screen. The
 * helpers below find the list as the first child of the content frame and find rows by the text
 * each one renders.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import milator.test.AppState;
import milator.tracks.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class MapnameScreenTest extends WithServer {
	@Before
	public void setUp() throws Exception {
		// Two maps are installed, so the list holds two map rows plus the add row, which is why
		// the first test expects three rows.
		AppState.installMap("alpine_test", "Alpine Test Resort");
		AppState.installMap("pine_ridge", "Pine Ridge");
	}

	/**
	 * This assumes the screen's whole content view is the ListView, since it takes the first child
	 * of android.R.id.content.
	 */
	private static ListView list(MapnameScreen screen) {
		return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Renders each row through the adapter with no view to reuse and compares the TextView text.
	 * Returns -1 when no row matches, and a caller would then pass that -1 on to performItemClick.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString()))
				return i;
		return -1;
	}

	@Test
	public void listsTheInstalledMapsAndAddMapsAndOpensThem() {
		MapnameScreen screen = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		ListView maps = list(screen);
		assertEquals(3, maps.getCount());
		// The add row comes after both maps, at index 2.
		assertEquals(2, row(maps, "Add Maps+"));
		maps.performItemClick(null, row(maps, "Alpine Test Resort"), 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelloActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("mm", open.getStringExtra("mode"));
		assertEquals("alpine_test", open.getStringExtra("key"));
		assertEquals("Alpine Test Resort", open.getStringExtra("name"));

		// Index 2 is the add row located above, so this click opens the download screen rather
		// than a map.
		maps.performItemClick(null, 2, 0);
		assertEquals(MapnameDownloadScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Choosing the add row also finishes the list screen, so the user does not come back to a
		// stale list.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editDeletesTheCheckedMaps() throws Exception {
		MapnameScreen screen = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		// The map's path is read before the delete, so the test can check afterwards that its
		// directory is gone.
		String alpineDir = SessionStore.getInstance().getMapPath("alpine_test");
		// Menu item 0 puts the list into multiple-choice mode, which the next assertion confirms.
		shadowOf(screen).clickMenuItem(0);
		ListView maps = list(screen);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, maps.getChoiceMode());
		maps.setItemChecked(row(maps, "Alpine Test Resort"), true);
		screen.findViewById(ViewIds.leftButton).performClick();
		// The delete does not finish inside the click, so the test runs the looper until the
		// latest alert reports success.
		AppState.idleUntil(() -> "Deletion successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertFalse(SessionStore.getInstance().hasMap("alpine_test"));
		assertFalse(new File(alpineDir).exists());
		assertTrue(SessionStore.getInstance().hasMap("pine_ridge"));
		// After the delete the list leaves choice mode and holds one map plus the add row.
		assertEquals(ListView.CHOICE_MODE_NONE, list(screen).getChoiceMode());
		assertEquals(2, list(screen).getCount());
	}

	@Test
	public void anUnreadableMapListIsKeptAsideNotWrittenOver() throws Exception {
		// Cuts mymaps.txt to the first half of its text, so it can no longer be parsed. It then
		// resets the app and starts the home screen so the list is loaded again. When a map is
		// installed afterwards, the broken text must still exist unchanged in mymaps.txt.bad.
		File list = new File(milator.tracks.DeviceInfo.getInstallDir(), "mymaps.txt");
		String before = new String(Files.readAllBytes(list.toPath()), "UTF-8");
		Files.write(list.toPath(), before.substring(0, before.length() / 2).getBytes("UTF-8"));
		AppState.reset();
		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		// After the reset the client is pointed at the test server again, before installMap uses
		// it.
		milator.tracks.ServerClient.getInstance().setServerHost(server.host());
		AppState.installMap("pine_ridge", "Pine Ridge");
		assertEquals(before.substring(0, before.length() / 2), new String(Files.readAllBytes(new File(list + ".bad").toPath()), "UTF-8"));
	}

	@Test
	public void homeGoesToTheHomeScreenAndUpCloses() {
		MapnameScreen screen = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		// Menu item 9999 starts the home screen with FLAG_ACTIVITY_CLEAR_TOP, and
		// android.R.id.home finishes the screen once the looper has idled.
		shadowOf(screen).clickMenuItem(9999);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		shadowOf(screen).clickMenuItem(android.R.id.home);
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}
}
