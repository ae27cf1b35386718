/*
 * Callbacks from TileLoader: one per tile attempted, then one when its run ends.
 */
package milator.chart;

import android.graphics.Bitmap;

public interface TileListener {
    void onTileLoaded(Bitmap bitmap, String filePath, boolean fromCache, String splitFiles);
    void onQueueFinished();
}
