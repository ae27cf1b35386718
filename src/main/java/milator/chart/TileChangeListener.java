package milator.chart;

/**
 * Interface for things that need to be notified when a new tile is available.
 */
public interface TileChangeListener {
	/**
	 * TileProvider passes -1, -1, -1, meaning that any tile may have changed.
	 */
	public void onTilesChanged(int x0, int y0, int zoom);
}
