/*
 * Test helpers for driving the app under Robolectric. reset clears the app's static singletons and
 * service statuses between tests. startApp calls reset, starts the test map server, launches the
 * home screen and points the server client at that server, so it must run before installMap, which
 * needs the started app. serve, idleUntil, shownDialog, render and find then let a test bind
 * services, wait for posted results, reach dialogs and inspect views.
 */
package milator.test;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

/**
 * The app keeps its singletons in static fields, which outlive one Robolectric test (each test
 * gets fresh app folders). reset() puts them back as a fresh process has them.
 */
public class AppState {
	/**
	 * Each row is a class name followed by pairs of field name and value, so every row has an odd
	 * length. Field.set unboxes the Boolean and Long values into primitive fields.
	 */
	private static final Object[][] FIELDS = {
		{ "milator.tracks.DeviceInfo", "installDir", null, "deviceId", null, "initialized", false },
		{ "milator.tracks.UserOptions", "instance", null },
		{ "milator.tracks.SessionStore", "instance", null },
		{ "milator.tracks.ServerClient", "instance", null, "deviceId", null, "serverHost", "www.primary-host.example" },
		{ "milator.tracks.TrackStore", "instance", null },
		{ "milator.tracks.CatalogReader", "instance", null },
		{ "milator.data.CacheManager", "activeManager", null },
		{ "spatial.index.rtree.RTreeSpatialIndex", "cachedPath", null, "cachedFileName", null, "cachedIndex", null },
		{ "milator.analysis.RTreeSearch", "instance", null },
		{ "milator.tracker.TrackManager", "running", false, "locked", false, "regionKey", null, "regionName", null,
			"currentTrack", null, "region", null },
		{ "milator.chart.BitmapCache", "instance", null },
		{ "milator.chart.TileProvider", "r", null, "loadingBitmap", null, "emptyBitmap", null, "locationBitmap", null },
		{ "milator.chart.TileLayer", "markerBitmap", null },
		{ "milator.util.FileUtil", "verbose", false },
		{ "milator.tracker.TrackHeader", "lastId", 0L },
	};

	public static void reset() throws Exception {
		for (Object[] row : FIELDS) {
			// A misspelled class or field name makes reset throw ClassNotFoundException or
			// NoSuchFieldException, so renaming one of these fields in the app means changing this
			// table too.
			Class<?> c = Class.forName((String) row[0]);
			for (int i = 1; i < row.length; i += 2) {
				Field f = c.getDeclaredField((String) row[i]);
				// setAccessible allows private fields to be written. The null target works only
				// because every listed field is static; an instance field would make set throw.
				f.setAccessible(true);
				f.set(null, row[i + 1]);
			}
		}
		// Each service gets a new DownloadStatus object instead of null, so the status of a
		// previous test never carries over.
		for (String service : new String[] { "milator.network.MapDownloadService", "milator.network.TrackExportService" }) {
			Field f = Class.forName(service).getDeclaredField("status");
			f.setAccessible(true);
			f.set(null, new milator.util.DownloadStatus());
		}
	}

	/**
	 * Does the system's part of bindService for one of the app's services: creates it and hands
	 * its binder to whoever binds it. Returns the service.
	 */
	public static <T extends Service> T serve(Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(serviceClass).create().get();
		// Registering the binder under the service's component name lets Robolectric deliver it to
		// any later bindService for that class; the one created service is shared by every
		// binding.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
				service.onBind(new Intent(app, serviceClass)));
		return service;
	}

	/** Runs the main looper until the condition holds (the app's threads post their results). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Allows up to 20 seconds. Each round runs the tasks queued on the main looper and sleeps
		// 10 ms so background threads can post more.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// A final idle runs anything posted together with the result that made the condition true.
		ShadowLooper.idleMainLooper();
	}

	/** The showing alert dialog of this title. */
	public static AlertDialog shownDialog(String title) {
		// Only dialogs still showing and of type AlertDialog count, and the first one in shown
		// order wins; String.valueOf turns a missing title into "null" instead of throwing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Installs a resort's map from the server stand-in through the app's own downloader (its key
	 * checked and stored first), as the download service runs it. The app must be started and
	 * pointed at the server.
	 */
	public static void installMap(String key, String name) throws Exception {
		// run is called directly, so the key activation finishes on this thread before the
		// download starts.
		new milator.network.KeyActivator(milator.tracks.SessionStore.getInstance(), "TEST-KEY-1", null).run();
		// A one-element array lets the anonymous listener record the last error message.
		final String[] error = { null };
		new milator.network.MapDownloader(new milator.network.StatusListener() {
			public void onStatus(String msg) {
			}

			public void onError(String msg, int code) {
				error[0] = msg;
			}

			public void onFinished() {
			}
		}, key, name, RuntimeEnvironment.getApplication()).run();
		// Success needs both no reported error and the key present afterwards; if only the key
		// check fails, the message shows null.
		if (error[0] != null || !milator.tracks.SessionStore.getInstance().hasMap(key))
			throw new AssertionError("map not installed: " + error[0]);
	}

	/** Starts the server stand-in, then the app at its home screen, pointed at the stand-in. */
	public static mapserver.MapServer startApp() throws Exception {
		// reset comes first so the activity starts from cleared singletons. The host is set only
		// after setup, so it applies from then on.
		reset();
		mapserver.MapServer server = mapserver.MapServer.start();
		Robolectric.buildActivity(milator.view.HomeScreenActivity.class).setup();
		milator.tracks.ServerClient.getInstance().setServerHost(server.host());
		return server;
	}

	/** Lays a window's views out at 480 x 800 and draws them. */
	public static android.graphics.Bitmap render(android.view.View root) {
		// EXACTLY specs force a 480 by 800 size whatever the views ask for. measure, layout and
		// draw must run in this order for views to draw at their laid-out places.
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		return shot;
	}

	/** The first view under root, root included, that matches. */
	public static android.view.View find(android.view.View root, java.util.function.Predicate<android.view.View> match) {
		// Depth-first preorder: a parent is tested before its children, and children in index
		// order, so the first match in that order is returned; null means nothing matched.
		if (match.test(root))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.view.View v = find(((android.view.ViewGroup) root).getChildAt(i), match);
				if (v != null)
					return v;
			}
		return null;
	}
}
