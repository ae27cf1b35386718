package milator.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import milator.util.AppLog;

/**
 * Loads tiles from disk as they are requested from a queue of pending tiles.
 */
public class TileLoader implements Runnable {
    TileListener listener;
    TileQueue queue;
    
    public TileLoader(TileListener listener) {
        this.listener = listener;
        queue = new TileQueue(this);
    }
    
    private Bitmap decodeBitmap(String imagePath) {
        Bitmap bitmap = null;
        
        try {
        	bitmap = 
                    BitmapFactory.decodeFile(imagePath);
        } catch (Exception ioe) {
            // unreadable tiles yield null
        }

        return bitmap;
    }
    
    /**
     * With prepend, the path goes to the front and queued paths with a different cacheId are
     * dropped; see TileQueue.add.
     */
    public void enqueue(String imagePath, int cacheId, boolean prepend) {
        queue.add(imagePath, cacheId, prepend);
    }
    
    // Runnable.run()
    //
    public void run() {
        String nextTilePath = null;
        try {
            // poll() only peeks. A path being decoded stays pending, so enqueueing it again is
            // ignored until remove() runs.
            nextTilePath = queue.poll();
            
            while (nextTilePath != null) {
                Bitmap bitmap = decodeBitmap(nextTilePath);

                // bitmap is null when the file could not be decoded, and the listener must accept
                // that.
                listener.onTileLoaded(bitmap, nextTilePath, false, "");
                
                // removed from the queue only after the listener has been notified.
                queue.remove(nextTilePath);
                nextTilePath = queue.poll();
            }
            
        } catch (Exception ex) {
            AppLog.log("Thread terminating with error " + ex.toString());
            // Dropped, so that a loader started for the tiles still queued goes on with the next.
            queue.remove(nextTilePath);
        } finally {
            // Runs both after a normal drain and after an error, so the listener always learns
            // that the loader stopped.
            listener.onQueueFinished();
        }
    }
}
