/*
 * Checks the season summary screen. recordTwoDays writes two days of rides and renames the first
 * day's folder to an earlier day, so only one day falls in the season. The default summary
 * therefore counts one day, and the lifelong option counts both. The tests also check that
 * Re-Evaluate analyses the days again and ignores a cached summary, and that a resort whose map is
 * gone shows an error dialog.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewAnimator;

import milator.analysis.SkiSummary;
import milator.test.AppState;
import milator.test.Rides;
import milator.tracks.SessionStore;
import milator.tracks.TrackFolder;
import milator.tracks.TrackStore;
import milator.tracks.Trackable;
import milator.tracks.UserOptions;

@RunWith(RobolectricTestRunner.class)
public class SeasonSummaryTest extends OnInstalledMap {
	/** A ride on 20 Dec 2014, in the 2014/15 season, and one today, after it. */
	File seasonDay;

	void recordTwoDays() throws Exception {
		// Rides.record writes into today's day folder even for an earlier ride time. The parent of
		// the returned set's folder is that day folder, and it is renamed to the past day.
		TrackFolder past = Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1418997600000L));
		File today = new File(past.getPath()).getParentFile();
		seasonDay = new File(today.getParentFile(), "11_20_2014");
		// The rename happens before the second record, which then creates a new folder for today.
		assertTrue(today.renameTo(seasonDay));
		Rides.record("alpine_test", "Alpine Test Resort", Rides.liftAndRun(1700000000000L));
	}

	static ListView resorts(MapnamesForSeasonSummary screen) {
		return (ListView) AppState.find(screen.findViewById(android.R.id.content), v -> v instanceof ListView);
	}

	static String page(MapnamesForSeasonSummary screen) {
		// The screen's pages live in a ViewAnimator, the first child of the content frame, and
		// only the page currently shown is read.
		ViewAnimator pages = (ViewAnimator) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder out = new StringBuilder();
		RecordingTest.collect(pages.getCurrentView(), out);
		return out.toString();
	}

	static String summarise(MapnamesForSeasonSummary screen) throws Exception {
		// Clicks the first resort, then waits until "Days:" appears rather than reading the page
		// at once, because the summary may not be ready yet.
		resorts(screen).performItemClick(null, 0, 0);
		AppState.idleUntil(() -> page(screen).contains("Days:"));
		return page(screen);
	}

	@Test
	public void aResortsSummaryCountsTheSeasonsDaysOrEveryDayWhenLifelong() throws Exception {
		recordTwoDays();
		MapnamesForSeasonSummary screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
		assertEquals(1, resorts(screen).getCount());
		String season = summarise(screen);
		// The trailing '|' from collect makes "1 days|" match only a label that ends there.
		assertTrue(season, season.contains("1 days|"));
		assertTrue(season, season.contains("1 Lifts|"));
		assertTrue(season, season.contains("1 blue trails"));
		assertTrue(screen.getActionBar().getTitle().toString().startsWith("Alpine Test Resort"));

		// Lifelong is set on the options in memory, and a new screen instance reads it. The count
		// then covers both days, and the title changes to the lifelong form.
		UserOptions.getInstance().setLifelong(true);
		screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
		String lifelong = summarise(screen);
		assertTrue(lifelong, lifelong.contains("2 days|"));
		assertTrue(lifelong, lifelong.contains("2 Lifts|"));
		assertEquals("Alpine Test Resort:Lifelong Summary", screen.getActionBar().getTitle().toString());
	}

	@Test
	public void reEvaluateAnalysesTheDaysAgainInsteadOfTheirCachedSummary() throws Exception {
		recordTwoDays();
		MapnamesForSeasonSummary screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
		summarise(screen);
		// The past day's cached summary now says nothing was skied.
		for (Object day : TrackStore.getInstance().listTracks("alpine_test"))
			if (((Trackable) day).getPath().contains("11_20_2014"))
				((Trackable) day).saveSummary(new SkiSummary());

		// Action 0 is View and action 1 is Re-Evaluate, and each one gets a new screen. With View
		// the page has no "Lifts:" line. After Re-Evaluate it does, which shows the emptied cache
		// was not used.
		for (int action = 0; action < 2; action++) {
			screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
			ListView list = resorts(screen);
			// Calls the long-click listener directly with a null view to open the "Select Action"
			// dialog.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			AlertDialog actions = AppState.shownDialog("Select Action");
			ListView choices = (ListView) AppState.find(actions.getWindow().getDecorView(), v -> v instanceof ListView);
			assertEquals("View", choices.getItemAtPosition(0));
			assertEquals("Re-Evaluate", choices.getItemAtPosition(1));
			choices.performItemClick(null, action, action);
			// shown is an effectively final copy of screen, which the lambda needs.
			MapnamesForSeasonSummary shown = screen;
			AppState.idleUntil(() -> page(shown).contains("Days:"));
			assertEquals(page(screen), action == 0, !page(screen).contains("Lifts:"));
		}
	}

	@Test
	public void aResortWhoseMapIsGoneGivesTheErrorDialog() throws Exception {
		recordTwoDays();
		// Deleting the map keeps the recorded days, so the resort still appears in the list, and
		// clicking it gives the "Error - Missing map" dialog.
		SessionStore.getInstance().deleteMap("alpine_test");
		MapnamesForSeasonSummary screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
		resorts(screen).performItemClick(null, 0, 0);
		assertEquals("Error - Missing map", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
