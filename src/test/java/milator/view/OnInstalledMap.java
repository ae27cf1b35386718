/*
 * Serves as the base for tests that need alpine_test installed. It offers static helpers that open
 * the map page the same way a click on the resort list does, and that reach the track page and its
 * draw state. JUnit 4 runs the @Before methods of WithServer before installMap.
 */
package milator.view;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import milator.chart.DrawState;
import milator.test.AppState;

/** Tests that start on an installed map: the app, the server stand-in, and Alpine Test Resort. */
public abstract class OnInstalledMap extends WithServer {
	@Before
	public void installMap() throws Exception {
		AppState.installMap("alpine_test", "Alpine Test Resort");
	}

	/** The map page of the installed resort, as Select Resort opens it. */
	static HelloActivity openMap() {
		// Clicks row 0, the only installed map. The HelloActivity intent that the click starts is
		// then built into the returned page.
		MapnameScreen resorts = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		((ListView) ((ViewGroup) resorts.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		Intent open = shadowOf(resorts).getNextStartedActivity();
		HelloActivity map = Robolectric.buildActivity(HelloActivity.class, open).setup().get();
		// Idles the looper so that work posted during setup has finished before the caller uses
		// the page.
		ShadowLooper.idleMainLooper();
		return map;
	}

	static TrackerView page(HelloActivity map) {
		// showTrackMap switches the navigator to the track page for alpine_test and returns that
		// page. state() then reads the draw context from the page's map view.
		return map.navigator.showTrackMap("alpine_test");
	}

	static DrawState state(HelloActivity map) {
		return page(map).mapView.getMapDrawContext();
	}
}
