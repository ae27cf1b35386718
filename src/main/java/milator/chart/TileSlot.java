package milator.chart;

import android.graphics.Bitmap;

/** Cell for drawing a tile bitmap */
class TileSlot {
	/** The tile to be drawn */
	public Bitmap bitmap;

	/** Position in the drawing area */
	public int x, y;

	/** Container of the TileSlot instance */
	final TileLayer layer;

	/**
	 * A position of -1, -1 means never placed, and a null bitmap means skip.
	 */
	TileSlot(TileLayer container) {
		layer = container;

		x = y = -1;
		bitmap = null;
	}

}
