/*
 * Keeps decoded bitmaps by key in one shared instance and, once defaultCapacity entries are held,
 * drops the earliest-added key before each insert; TileQueue reads the same capacity to cap
 * appended paths.
 */
package milator.chart;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

class BitmapCache {
	private static int unusedSlots = 6;
	private Hashtable bitmaps;
	private Vector recentKeys;
	static int defaultCapacity = 18;
	private static BitmapCache instance = null;

	private BitmapCache() {
		bitmaps = new Hashtable();
		recentKeys = new Vector();
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
			int startingCount = SpiralIndex.getCount(true);
			// Capacity is twice the starting count but at most 16 above it: a count of 10 gives
			// 20, a count of 30 gives 46.
			defaultCapacity = Math.min(startingCount * 2, startingCount + 16);
		}
		return instance;
	}

	private void evictOldest() {
		for (int i = 0; i < 1; i++) {
			String nextKey = (String) recentKeys.firstElement();
			recentKeys.removeElementAt(0);
			bitmaps.remove(nextKey);
		}
	}

	public Bitmap get(String key) {
		return (Bitmap) bitmaps.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (bitmaps.size() >= defaultCapacity) {
			evictOldest();
		}
		recentKeys.addElement(key);
		bitmaps.put(key, bitmap);
	}
}
