/*
 * Opens the installed test resort's map page and checks what it draws and how it answers input.
 * The checks cover centring, tiles and action-bar buttons; zoom limits by buttons, keys, double
 * tap and pinch; panning; the distance and bearing readout; and the my-location path. After each
 * input, the tests assert the map's centre, zoom and marked points through the base class's state
 * and page helpers. Touches are built as MotionEvents at the view's centre, x 240 and y 400.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ZoomControls;

import milator.test.AppState;
import milator.test.RecordingCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPageTest extends OnInstalledMap {
	@Test
	public void aMapOpensCentredOnTheResortWithItsTilesAndActionBar() throws Exception {
		HelloActivity map = openMap();
		// The navigator reports view type 3, and the map opens at the resort's centre at zoom 13.
		assertEquals(3, map.navigator.getCurrentViewType());
		assertEquals(46.0, state(map).getCenter().getPoint().getLat(), 1e-6);
		assertEquals(7.74, state(map).getCenter().getPoint().getLon(), 1e-6);
		assertEquals(13, state(map).getZoom());

		// The first frame asks for the tiles, which a loader thread decodes; a later one shows them.
		Bitmap[] shot = { AppState.render(map.getWindow().getDecorView()) };
		// Renders again until the centre pixel has one of the two expected colours, and keeps that
		// last frame for target/map.png.
		AppState.idleUntil(() -> {
			shot[0] = AppState.render(map.getWindow().getDecorView());
			return shot[0].getPixel(240, 400) == 0xFFE3EAF3 || shot[0].getPixel(240, 400) == 0xFFF4F7FB;
		});
		FileOutputStream out = new FileOutputStream(new File("target/map.png"));
		shot[0].compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		String[] toasts = { "Record", "View POIs", "My-Location" };
		int[] buttons = { ViewIds.recordButton, ViewIds.viewPoisButton, ViewIds.myLocationButton };
		for (int i = 0; i < buttons.length; i++) {
			Button b = (Button) map.getActionBar().getCustomView().findViewById(buttons[i]);
			// A long click on each action-bar button shows the button's name as a toast.
			b.performLongClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Sends a single-finger event at the view's centre, stamped with the given time as both down
	 * and event time.
	 */
	private static void tap(View v, long at, int action) {
		MotionEvent e = MotionEvent.obtain(at, at, action, 240, 400, 0);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void zoomStaysWithinTheMapsLevelsAndTheMapPans() throws Exception {
		HelloActivity map = openMap();
		ZoomHandler view = page(map).mapView;
		ZoomControls zoom = null;
		for (int i = 0; i < page(map).getChildCount(); i++)
			if (page(map).getChildAt(i) instanceof ZoomControls)
				zoom = (ZoomControls) page(map).getChildAt(i);
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		zoomOut.performClick();
		assertEquals(13, state(map).getZoom());
		zoomIn.performClick();
		assertEquals(14, state(map).getZoom());
		view.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
		assertEquals(15, state(map).getZoom());
		view.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
		assertEquals(15, state(map).getZoom());
		view.onKeyDown(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
		assertEquals(14, state(map).getZoom());

		// Two 50 ms taps starting 150 ms apart count as a double tap and zoom from 14 to 15.
		long t = SystemClock.uptimeMillis();
		tap(view, t, MotionEvent.ACTION_DOWN);
		tap(view, t + 50, MotionEvent.ACTION_UP);
		tap(view, t + 150, MotionEvent.ACTION_DOWN);
		tap(view, t + 200, MotionEvent.ACTION_UP);
		assertEquals(15, state(map).getZoom());

		// A pinch: two fingers 600 px apart close in, the last step by a quarter.
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 600, 1));
		// The second finger goes down as pointer index 1, shifted into the action's pointer-index
		// bits.
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 2));
		view.dispatchTouchEvent(pinch(t + 20, MotionEvent.ACTION_MOVE, 400, 2));
		view.dispatchTouchEvent(pinch(t + 40, MotionEvent.ACTION_MOVE, 300, 2));
		// The span shrinks from 600 to 400 and then to 300, and the pinch zooms out one level, to
		// 14.
		assertEquals(14, state(map).getZoom());

		double lon = state(map).getCenter().getPoint().getLon();
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(state(map).getCenter().getPoint().getLon() > lon);
		double lat = state(map).getCenter().getPoint().getLat();
		// A scroll with negative y moves the centre north, and handleScroll reports that it
		// handled the scroll.
		assertTrue(view.handleScroll(0, -50, true));
		assertTrue(state(map).getCenter().getPoint().getLat() > lat);
	}

	/**
	 * Places the fingers level and symmetric about x 240, so a span of 600 gives x -60 and x 540;
	 * a one-finger call keeps only the left finger.
	 */
	private static MotionEvent pinch(long t, int action, float span, int fingers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 240 + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = 400;
		}
		return MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void distBearingShowsTheCompassAndClearRemovesIt() throws Exception {
		HelloActivity map = openMap();
		ZoomHandler view = page(map).mapView;
		// Menu item 17 turns the readout on; one step right puts the end point east, so the
		// bearing falls between 85 and 95 degrees.
		shadowOf(map).clickMenuItem(17);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// RecordingCanvas keeps the strings that were drawn, so the readout can be read back as
		// text.
		RecordingCanvas canvas = new RecordingCanvas(480, 744);
		view.draw(canvas);
		String label = null;
		for (String s : canvas.texts)
			if (s.startsWith("Dist:"))
				label = s;
		assertTrue(String.valueOf(canvas.texts), label != null && label.matches("Dist:[0-9.]+ \\S+ Bearing:(8[5-9]|9[0-5])(\\.[0-9]+)?°"));

		// Menu item 1 clears the readout: no Dist text is drawn, and both points are null.
		shadowOf(map).clickMenuItem(1);
		canvas = new RecordingCanvas(480, 744);
		view.draw(canvas);
		for (String s : canvas.texts)
			assertFalse(s, s.startsWith("Dist:"));
		assertNull(state(map).endPoint);
		assertNull(state(map).startPoint);
	}

	@Test
	public void myLocationIsBehindTheSeasonCheckAndBehindItOneFixCentresTheMap() throws Exception {
		HelloActivity map = openMap();
		LocationManager gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The first press stops at the License Expired dialog and marks no start point.
		map.findViewById(ViewIds.myLocationButton).performClick();
		assertEquals("License Expired", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(state(map).startPoint);

		// With GPS off, stopPlayback leads to the GPS error dialog with its message.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		map.navigator.stopPlayback();
		AppState.idleUntil(() -> "GPS Error.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("MyLocation Failed: GPS is disabled. Please enable GPS.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.navigator.stopPlayback();
		// A single fix centres the map on that position and becomes the start point.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.0100);
		fix.setLongitude(7.7450);
		fix.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(fix);
		AppState.idleUntil(() -> state(map).startPoint != null);
		assertEquals(46.01, state(map).getCenter().getPoint().getLat(), 1e-6);
		assertEquals(7.745, state(map).startPoint.getPoint().getLon(), 1e-6);
	}
}
