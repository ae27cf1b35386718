/*
 * Checks the home screen from a fresh install: the terms dialog on first start and its three
 * answers, the menu's entries and the screen each one starts, and the About and update pages.
 * Every test begins after AppState.reset(). The helpers start the activity and drain the looper,
 * click dialog buttons, and pick a menu entry by its label and return the intent it started, so
 * each test reads like a user's taps.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import milator.test.AppState;
import milator.tracks.DeviceInfo;
import milator.tracks.SessionStore;
import milator.tracks.UserOptions;
import milator.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
	@Before
	public void freshInstall() throws Exception {
		AppState.reset();
	}

	private static HomeScreenActivity start() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Drains the looper after the click, so the button's handler and anything it posts have run
	 * before the test checks.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The first start shows the terms; after accepting them, a second start gives a home screen
	 * showing the menu, and that screen is returned.
	 */
	private static HomeScreenActivity startAccepted() throws Exception {
		start();
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		return start();
	}

	@Test
	public void firstStartAsksTermsAndYesIsRememberedAndShowsHelp() throws Exception {
		HomeScreenActivity home = start();
		AlertDialog terms = latest();
		assertEquals("Terms of Service", shadowOf(terms).getTitle().toString());
		assertEquals("TOS", terms.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		click(terms, AlertDialog.BUTTON_POSITIVE);
		// Yes is stored in the opts file of the install directory.
		String opts = FileUtil.readText(DeviceInfo.getInstallDir() + "opts");
		assertTrue(opts, opts.contains("tos=\"1\""));
		// The dialog that follows Yes carries the version in its title.
		assertTrue(shadowOf(latest()).getTitle().toString().contains("(v1.0)"));

		// After a reset and a new start, track-on-start is set and the terms dialog does not show
		// again.
		AppState.reset();
		start();
		assertTrue(UserOptions.getInstance().isTrackOnStart());
		assertFalse(latest().isShowing() && "Terms of Service".equals(shadowOf(latest()).getTitle().toString()));
		assertFalse(home.isFinishing());
	}

	@Test
	public void declinedTermsCloseTheApp() {
		HomeScreenActivity home = start();
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		// Declining writes no options file.
		assertFalse(new File(DeviceInfo.getInstallDir() + "opts").exists());
	}

	@Test
	public void tosOpensTheTermsPageAndCloses() {
		HomeScreenActivity home = start();
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The terms page URL gets a rand query parameter, and the screen finishes once the page is
		// opened.
		assertTrue(web.getDataString().startsWith("http://www.backup-host.example/main/tos?rand="));
		assertTrue(home.isFinishing());
	}

	/**
	 * Returns the intent the chosen entry started, or null if it started none; a label not in the
	 * list fails the test.
	 */
	private static Intent choose(HomeScreenActivity home, String label) {
		ListView list = findList(home);
		for (int i = 0; i < list.getCount(); i++) {
			if (((LabelProvider) list.getItemAtPosition(i)).getLabel().equals(label)) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	private static ListView findList(HomeScreenActivity home) {
		// The menu list is the first child of the content view.
		return (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void menuListsItsEntriesInOrderAndEachStartsItsScreen() throws Exception {
		HomeScreenActivity home = startAccepted();
		ListView list = findList(home);
		String[] labels = { "Select Resort", "Add Maps+", "View Tracks", "Options", "Export All Tracks",
				"Show Season Summary", "Check For Updates", "Help/About Us" };
		assertEquals(labels.length, list.getCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((LabelProvider) list.getItemAtPosition(i)).getLabel());

		// Index 4, Export All Tracks, starts no screen and is skipped; each of the other screens
		// is built from the intent the menu sent, to prove that intent is enough to set it up.
		Class<?>[] screens = { MapnameScreen.class, MapnameDownloadScreen.class, HelloActivity.class,
				OptionsActivity.class, null, MapnamesForSeasonSummary.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null)
				continue;
			Intent next = choose(home, labels[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
		}
		// View Tracks passes mode tm in its intent.
		assertEquals("tm", choose(home, "View Tracks").getStringExtra("mode"));

		// With no tracks, export starts no activity and only shows a toast.
		assertEquals(null, choose(home, "Export All Tracks"));
		assertEquals("You do not have any tracks to export.", ShadowToast.getTextOfLatestToast());
		// Creating one track directory is enough for export to ask for confirmation.
		SessionStore.getInstance().getTrackDir("res1", "Resort One", true);
		choose(home, "Export All Tracks");
		AlertDialog ask = latest();
		assertEquals("Export all tracks", shadowOf(ask).getTitle().toString());
		assertEquals("Yes", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void helpShowsTheAboutPageWithTheVersion() throws Exception {
		HomeScreenActivity home = startAccepted();
		choose(home, "Help/About Us");
		AlertDialog about = latest();
		assertEquals(milator.tracks.AppEdition.getAppTitle() + " (v1.0)",
				shadowOf(about).getTitle().toString());
		WebView page = (WebView) about.findViewById(ViewIds.about_info_text);
		// The About page's HTML is loaded into a WebView as data, and it includes the Help/Tips
		// section.
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Help/Tips"));
	}

	@Test
	public void checkForUpdatesOpensTheUpdatePageOfThisVersion() throws Exception {
		HomeScreenActivity home = startAccepted();
		Intent web = choose(home, "Check For Updates");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The update page URL carries the app version as v=1.0.
		assertTrue(web.getDataString(), web.getDataString().startsWith("http://www.primary-host.example/main/software/?"));
		assertTrue(web.getDataString(), web.getDataString().contains("v=1.0"));
	}
}
