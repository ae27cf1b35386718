package milator.test;

import java.lang.reflect.Field;

/**
 * The app keeps its singletons in static fields, which outlive one Robolectric test (each test
 * gets fresh app folders). reset() puts them back as a fresh process has them.
 */
public class AppState {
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
	};

	public static void reset() throws Exception {
		for (Object[] row : FIELDS) {
			Class<?> c = Class.forName((String) row[0]);
			for (int i = 1; i < row.length; i += 2) {
				Field f = c.getDeclaredField((String) row[i]);
				f.setAccessible(true);
				f.set(null, row[i + 1]);
			}
		}
		for (String service : new String[] { "milator.network.MapDownloadService", "milator.network.TrackExportService" }) {
			Field f = Class.forName(service).getDeclaredField("status");
			f.setAccessible(true);
			f.set(null, new milator.util.DownloadStatus());
		}
	}
}
