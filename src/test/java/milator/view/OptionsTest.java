/*
 * Tests the options form that is opened from row 3 of the home menu. The form is filled from the
 * saved UserOptions. Save refuses invalid fields with a "Settings Error" dialog, and otherwise
 * writes the opts file that a reset app reads back. Cancel discards the edits, the menu shows
 * diagnostic XML, and in verbose mode the domain field points ServerClient at another host. The
 * text and type helpers read and set EditText fields by id, and the navigator comes from
 * ViewTracksTest.navigator.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import milator.test.AppState;
import milator.test.Rides;
import milator.tracks.DeviceInfo;
import milator.tracks.ServerClient;
import milator.tracks.UserOptions;
import milator.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends OnInstalledMap {
	/** Home, Options. */
	static OptionsActivity openOptions() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ListView menu = (ListView) AppState.find(home.findViewById(android.R.id.content), v -> v instanceof ListView);
		// Position 3 of the home menu opens the options form. The intent it starts is then built
		// into the activity.
		menu.performItemClick(null, 3, 3);
		Intent open = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(OptionsActivity.class, open).setup().get();
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theFormOpensFilledWithTheCurrentOptionsHereAndInTheNavigator() throws Exception {
		// Every option is given a value that differs from its default and is saved. AppState.reset
		// then runs, so the form below is checked after a save and reset, not only against the
		// setters called just before it.
		UserOptions opts = UserOptions.getInstance();
		opts.setSpeedMode(1);
		opts.setWeight(82.5);
		opts.setActivityType(2);
		opts.setIntervalSeconds((short) 3);
		opts.setEmail("skier@example.org");
		opts.setMoveThreshold(40);
		opts.setShowVertical(true);
		opts.setLifelong(true);
		opts.save();
		AppState.reset();

		OptionsActivity form = openOptions();
		assertEquals(1, ((Spinner) form.findViewById(ViewIds.metric)).getSelectedItemPosition());
		assertEquals("82.5", text(form, ViewIds.weight));
		assertEquals(2, ((Spinner) form.findViewById(ViewIds.skiertype)).getSelectedItemPosition());
		assertEquals("3", text(form, ViewIds.interval));
		assertEquals("skier@example.org", text(form, ViewIds.email));
		// The export target was not set, so its spinner stays at position 0.
		assertEquals(0, ((Spinner) form.findViewById(ViewIds.exportto)).getSelectedItemPosition());
		assertEquals("40", text(form, ViewIds.sensitivity));
		assertTrue(((CheckBox) form.findViewById(ViewIds.showvertstats)).isChecked());
		assertTrue(((CheckBox) form.findViewById(ViewIds.lifelongsummary)).isChecked());
		// statsfromfirstlift was never set, so the form shows it unchecked while the two flags
		// that were set show checked.
		assertFalse(((CheckBox) form.findViewById(ViewIds.statsfromfirstlift)).isChecked());

		HelloActivity nav = ViewTracksTest.navigator();
		// Menu item 11 opens the navigator's own options page, which shows the same weight.
		// Pressing cancel there returns the navigator to view type 1.
		shadowOf(nav).clickMenuItem(11);
		assertEquals("82.5", text(nav, ViewIds.weight));
		nav.navigator.getCurrentView().findViewById(ViewIds.cancel).performClick();
		assertEquals(1, nav.navigator.getCurrentViewType());
	}

	/**
	 * Remembers the field's current text, types one bad value and presses save. It then expects a
	 * "Settings Error" alert whose message contains the given text, and checks that the form is
	 * still open. Finally it restores the old text, so each call tests only one bad field.
	 */
	private static void saveRefused(OptionsActivity form, int field, String value, String message) {
		String before = text(form, field);
		type(form, field, value);
		form.findViewById(ViewIds.save).performClick();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Settings Error", String.valueOf(shadowOf(error).getTitle()));
		// The dialog's message doubles as the failure text, so a mismatch shows the message that
		// was actually displayed.
		assertTrue(String.valueOf(shadowOf(error).getMessage()), String.valueOf(shadowOf(error).getMessage()).contains(message));
		error.dismiss();
		assertFalse(form.isFinishing());
		type(form, field, before);
	}

	@Test
	public void saveChecksTheInputWritesTheOptionsAndTheAppUsesThem() throws Exception {
		OptionsActivity form = openOptions();
		saveRefused(form, ViewIds.weight, "-3", "Invalid weight.");
		saveRefused(form, ViewIds.interval, "7", "Interval should be between 1 and 6 seconds.");
		saveRefused(form, ViewIds.email, "not-an-address", "Email address is invalid.");
		saveRefused(form, ViewIds.sensitivity, "200", "Scroll sensitivity should be a number between 4 and 128.");

		((Spinner) form.findViewById(ViewIds.metric)).setSelection(1);
		// Metric spinner position 1 is chosen above; the stats page checked later shows miles,
		// while the default in ViewTracksTest shows km.
		type(form, ViewIds.weight, "90");
		type(form, ViewIds.interval, "2");
		// 540 bytes of three-byte characters, so some straddle the reader's 256-byte chunks.
		String email = "racer" + "\u20ac".repeat(180) + "@example.org";
		type(form, ViewIds.email, email);
		form.findViewById(ViewIds.save).performClick();
		assertTrue(form.isFinishing());
		// The whole address must reach the opts file. After the reset, getEmail must return it
		// unchanged, which shows that reading it back also keeps every multi-byte character whole.
		assertTrue(FileUtil.readText(DeviceInfo.getInstallDir() + "opts").contains(email));

		// The reset and a new home screen make the app reload the saved options. One ride is then
		// recorded and its stats page (view type 4) is opened to see which units are used.
		AppState.reset();
		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
		HelloActivity nav = ViewTracksTest.navigator();
		ViewTracksTest.openSet(nav).findViewById(ViewIds.statsButton).performClick();
		AppState.idleUntil(() -> nav.navigator.getCurrentViewType() == 4);
		assertTrue(ViewTracksTest.texts(nav.navigator.getCurrentView()).contains("Dist in mi, speed in mph"));
		assertEquals(email, UserOptions.getInstance().getEmail());
	}

	@Test
	public void cancelClosesWithoutSaving() throws Exception {
		OptionsActivity form = openOptions();
		type(form, ViewIds.weight, "123");
		form.findViewById(ViewIds.cancel).performClick();
		assertTrue(form.isFinishing());
		AppState.reset();
		openOptions();
		// The weight is read after a reset and a reopen, so the typed 123 would show only if
		// cancel had saved it.
		assertFalse(UserOptions.getInstance().getWeight() == 123);
	}

	@Test
	public void diagnoseContextsShowsTheDiagnosticXml() throws Exception {
		OptionsActivity form = openOptions();
		// Menu item 0 of the form shows the "Diagnosis Info" dialog. Its EditText holds a diag
		// document whose cur element is the device id.
		shadowOf(form).clickMenuItem(0);
		AlertDialog diag = AppState.shownDialog("Diagnosis Info");
		String xml = ((EditText) diag.findViewById(ViewIds.inputKey)).getText().toString();
		assertTrue(xml, xml.startsWith("<diag>") && xml.contains("<cur>" + DeviceInfo.getDeviceId() + "</cur>") && xml.trim().endsWith("</diag>"));
	}

	@Test
	public void inVerboseModeTheDomainFieldPointsTheAppAtItsServer() throws Exception {
		// The verbose flag enables the domain field. The host is set to another value first, so
		// the renew URL can only start with the test server after save has applied the typed
		// domain.
		FileUtil.verbose = true;
		ServerClient.getInstance().setServerHost("www.primary-host.example");
		OptionsActivity form = openOptions();
		type(form, ViewIds.domain, server.host());
		form.findViewById(ViewIds.save).performClick();
		assertTrue(ServerClient.getInstance().getRenewUrl().startsWith("http://" + server.host() + "/main/renew"));
	}
}
