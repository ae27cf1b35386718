/*
 * Covers the purchase screen and the sample activities. The home menu has no purchase row. In the
 * Dungeons shop, menu item 1 loads a catalog of three items and saves it to a file. A buy that
 * comes back unpaid shows a message and installs nothing. TestActivity, ExpandableList1 and
 * Preferences are each driven through their dialogs, toasts or preference screen.
 */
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
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dungeons.Dungeons;

import milator.test.AppState;
import milator.tracks.ServerClient;
import milator.tracks.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndSamplesTest extends WithServer {
	/**
	 * Returns the message of the most recently shown alert, turned into a String so that a null
	 * message can still be compared.
	 */
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void thePurchaseScreenShowsTheCatalogAndABuyIsAnsweredUnpaid() throws Exception {
		ListView home = (ListView) AppState.find(
				Robolectric.buildActivity(HomeScreenActivity.class).setup().get().findViewById(android.R.id.content),
				v -> v instanceof ListView);
		// Each home row is a LabelProvider, and none of them may be labelled as the purchase
		// entry.
		for (int i = 0; i < home.getCount(); i++)
			assertFalse(((LabelProvider) home.getItemAtPosition(i)).getLabel().equals("Purchase More Resorts"));

		Dungeons shop = Robolectric.buildActivity(Dungeons.class).setup().get();
		ListView items = (ListView) shop.findViewById(ViewIds.list);
		// The empty view is shown until a catalog has been loaded.
		assertEquals(View.VISIBLE, shop.findViewById(ViewIds.empty).getVisibility());

		shadowOf(shop).clickMenuItem(1);
		// The adapter is null until the catalog arrives, so the wait checks for null before it
		// counts the rows.
		AppState.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		assertEquals("Alpine Test Resort, season map (alpine_test)", items.getItemAtPosition(0));
		assertEquals(View.GONE, shop.findViewById(ViewIds.empty).getVisibility());
		// Loading the catalog also writes it to the file that getCatalogFilePath names.
		assertTrue(new File(ServerClient.getInstance().getCatalogFilePath(shop)).exists());

		items.performItemClick(null, 0, 0);
		// An unpaid answer shows this exact message and leaves alpine_test uninstalled.
		assertEquals("The purchase of alpine_test was not paid; nothing was unlocked.", message());
		assertFalse(SessionStore.getInstance().hasMap("alpine_test"));

		// A second shop instance reaches three rows without the menu item being clicked.
		Dungeons again = Robolectric.buildActivity(Dungeons.class).setup().get();
		AppState.idleUntil(() -> ((ListView) again.findViewById(ViewIds.list)).getCount() == 3);
	}

	@Test
	public void testActivityOffersItsChoiceThenTheShareDialogWhoseOkSends() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		AlertDialog pick = AppState.shownDialog("Select how you want to create Way Point");
		((ListView) pick.findViewById(ViewIds.list)).setItemChecked(0, true);
		// Choice 0 is checked before button1 is pressed, and that press then leads to the Share
		// dialog.
		pick.findViewById(ViewIds.button1).performClick();
		AlertDialog share = AppState.shownDialog("Share");
		// The positive button starts an ACTION_CHOOSER that wraps an ACTION_SEND. The looper idles
		// first so the intent has been started before it is read.
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(test).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Skied 21 miles"));
	}

	@Test
	public void expandableList1LongPressOnARowShowsItsContextMenuWhoseItemToasts() {
		ExpandableList1 sample = Robolectric.buildActivity(ExpandableList1.class).setup().get();
		ShadowLooper.idleMainLooper();
		TextView row = (TextView) sample.getExpandableListView().getChildAt(0);
		assertEquals("People Names", row.getText().toString());
		// The long press must be handled. It shows the "Sample menu" context menu as a dialog with
		// one item, and clicking that item toasts the group's name.
		assertTrue(row.performLongClick());
		AlertDialog menu = AppState.shownDialog("Sample menu");
		ListView items = menu.getListView();
		assertEquals(1, items.getCount());
		items.performItemClick(null, 0, items.getItemIdAtPosition(0));
		assertEquals("People Names: Group 0 clicked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preferencesShowsItsPreferenceScreen() {
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		// The screen must contain the show_pois key as a CheckBoxPreference.
		assertTrue(prefs.getPreferenceScreen().findPreference("show_pois") instanceof CheckBoxPreference);
	}
}
