package milator.chart;

import android.graphics.Bitmap;

/**
 * This interface should hide the details of tile fetching and provide tile bitmaps to the rendering engine.
 */
public interface TileSource {
	/**
	 * Gets a tile for the given indexes and zoom level.
	 */
	Bitmap getTile(int tileX, int tileY, int zoom);

	/**
	 * Set a listener to be called when tiles are available.
	 */
	void setListener(TileChangeListener listener);

	/**
	 * Check if the tile source is ready to provide bitmaps.
	 */
	boolean isReady();

	/**
	 * Image for the start marker. It may be null, and then no marker is drawn.
	 */
	Bitmap getLocationBitmap();
}
