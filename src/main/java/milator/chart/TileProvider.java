/*
 * Supplies tile bitmaps read from files under a base path. getTile returns a cached bitmap if
 * there is one, the empty placeholder when the file is missing, and otherwise the loading
 * placeholder while it queues the path on a TileLoader run by a worker thread. onTileLoaded caches
 * each finished bitmap under the same prefixed name and notifies the listener. startLoader and
 * onQueueFinished are both synchronized and share the thread and needsRestart state, so an ended
 * worker is replaced when more work arrives.
 */
package milator.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import milator.tracks.DeviceInfo;
import milator.util.FileUtil;
import milator.view.DrawableIds;

public class TileProvider implements TileListener, TileSource {
	private String cacheKeyPrefix;
	String basePath;

	private TileChangeListener listener;

	/**
	 * -1 makes the first request count as a zoom change.
	 */
	private int lastZoom;

	Thread t;
	TileLoader loader;

	private boolean needsRestart;

	private static Resources r;

	private static String loadingImageName = "loading.png";
	private static Bitmap loadingBitmap = null;
	private static Bitmap emptyBitmap = null;

	private static Bitmap locationBitmap = null;

	public TileProvider(Context ctx, String cacheKeyPrefix) {
		loadResources(ctx);

		this.cacheKeyPrefix = cacheKeyPrefix;
		this.basePath = null;
		loader = null;
		t = null;
		needsRestart = true; // first run is a start.
		listener = null;
		lastZoom = -1;
	}

	/**
	 * Placeholders become exactly 256x256 to fill a tile; on any error the input is returned
	 * unchanged.
	 */
	private static Bitmap resizeTo256(Bitmap b) {
		Bitmap newb = b;
		try {
			int w = b.getWidth();
			int h = b.getHeight();

			if(w != 256 || h != 256) {
				newb = Bitmap.createScaledBitmap(b, 256, 256, true);
			}
		}catch(Exception e) {
			newb = b;
		}
		return newb;
	}

	private static void loadResources(Context ctx) {
		r = ctx.getResources();
	}
	
	private synchronized void startLoader(String imagePath, int zoom, boolean zoomChanged) {
		if(loader == null) {
			loader = new TileLoader(this);
		}
		loader.enqueue(imagePath, zoom, zoomChanged);

		// A Thread cannot be started twice, so a finished worker is replaced.
		if(t != null && t.getState() == Thread.State.TERMINATED) {
			t = null;
			needsRestart = true;
		}

		if(t == null || needsRestart) {
			t = new Thread(loader, "Jorvan");
			try {
				// Cleared before start so a failed start leaves it set for the next call.
				needsRestart = false;
				t.start();
			} catch (Exception e) {
				needsRestart = true;
			}
		}
	}

	/** Scales a bitmap down by the device density. */
	private static Bitmap scaleForDensity(Bitmap bm) {
		Bitmap newb = bm;
		try {
			int w = bm.getWidth();
			int h = bm.getHeight();

			float scale = DeviceInfo.getDensity();

			// e.g. a 96x96 bitmap at density 2.0 becomes 48x48.
			w = (int) (w / scale);
			h = (int) (h / scale);

			newb = Bitmap.createScaledBitmap(bm, w, h, true);
		}catch(Exception e) {
			newb = bm;
		}
		return newb;
	}

	private static Bitmap getLoadingBitmap() {
		if(loadingBitmap == null) {
			Bitmap bm = BitmapFactory.decodeResource(r, DrawableIds.loading);
			loadingBitmap = resizeTo256(bm);
		}
		return loadingBitmap;
	}

	private static Bitmap getEmptyBitmap() {
		if(emptyBitmap == null) {
			Bitmap bm = BitmapFactory.decodeResource(r, DrawableIds.empty);
			emptyBitmap = resizeTo256(bm);
		}
		return emptyBitmap;
	}

	@Override
	public Bitmap getTile(int x, int y, int zoom) {
		StringBuffer sb = new StringBuffer();
		// x 5, y 7, zoom 12 gives 12_7_5.png.
		sb.append(zoom).append("_").append(y).append("_").append(x).append(".png");

		String tileImageName = sb.toString();
		Bitmap b = BitmapCache.getInstance().get(cacheKeyPrefix + "_" + tileImageName);

		if(b == null) {
			String imagePath = basePath + tileImageName;

			// Returns without queueing a load or updating lastZoom.
			if(!FileUtil.exists(imagePath)) {
				b = getEmptyBitmap();
				return b;
			}

			b = getLoadingBitmap();
			startLoader(imagePath, zoom, zoom != lastZoom);
		}
		lastZoom = zoom;
		return b;
	}

	@Override
	public synchronized void onQueueFinished() {
		needsRestart = true;
		t = null;
		// A tile queued after the loader's last poll found the loader still running: it gets a
		// new one.
		if(loader.queue.poll() != null) {
			t = new Thread(loader, "Jorvan");
			needsRestart = false;
			t.start();
		}
	}

	@Override
	public void onTileLoaded(Bitmap b, String tileImageName, boolean nextZoom, String token) {
		// Bitmaps flagged nextZoom are not cached; the name after the last '/' rebuilds getTile's
		// key.
		if(b != null && !nextZoom) {
			int index = tileImageName.lastIndexOf('/');
			String tn = tileImageName.substring(index + 1);
			BitmapCache.getInstance().put(cacheKeyPrefix + "_" + tn, b);
			
			if(listener != null)
				listener.onTilesChanged(-1, -1, -1);
		}
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;

		// Adds '/' only when missing so getTile can append names directly.
		this.basePath += this.basePath.endsWith("/") ? "" : "/";
	}

	@Override
	public void setListener(TileChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isReady() {
		// Always true, so TileLayer.prepare never skips drawing on this source's account.
		return true;
	}

	@Override
	public Bitmap getLocationBitmap() {
		if(locationBitmap == null) {
			Bitmap origBitmap = BitmapFactory.decodeResource(r, DrawableIds.myloc);
			locationBitmap = scaleForDensity(origBitmap);
		}
		return locationBitmap;
	}
}
