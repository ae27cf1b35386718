package milator.chart;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A thread safe queue of tile image paths that need to be loaded from disk.
 */
class TileQueue {
    final TileLoader loader;
    /**
     * order holds the queue sequence; pending mirrors it so duplicate checks need no scan.
     */
    Vector order;
    Hashtable pending;
    
    public TileQueue(TileLoader loader) {
        this.loader = loader;
        this.order = new Vector();
        this.pending = new Hashtable();
    }
    
    /**
     * Takes the number before the first '_' in the file name, e.g. "/t/12_5_3.png" gives 12. Any
     * parse failure gives -1.
     */
    private int parseIndex(String imagePath) {
        int mIndex = -1;
        try {
            String mLastUri = imagePath.substring((imagePath.lastIndexOf('/') + 1));
            String mIndexToken = mLastUri.substring(0, (mLastUri.indexOf('_')));
            mIndex = Integer.parseInt(mIndexToken);
        } catch (Exception ex) {
            // suppress any error; callers treat -1 as "no index".
        }
        return mIndex;
    }

    /**
     * Called only from the synchronized add(). Paths whose index cannot be parsed are kept, as are
     * paths matching cacheId.
     */
    private void removeOthers(int cacheId) {
        // remove any pending tiles that are NOT for the cacheId.
        String nextTilePath;
        int    mCurId = -1;
        int size = order.size();
        // i advances only when nothing was removed, because a removal shifts the next element into
        // slot i.
        for (int i = 0; i < size;) {
            nextTilePath = (String)order.elementAt(i);
            mCurId = parseIndex(nextTilePath);
            if (mCurId != -1 && mCurId != cacheId) {
                order.removeElementAt(i);
                pending.remove(nextTilePath);
                size--;
            } else {
                i++;
            }
        }
    }
    
    // Thread safe access to the queue
    //
    public synchronized String poll() {
        int size = order.size();
        String nextTilePath = null;
        if (size > 0) {
            nextTilePath = (String)order.elementAt(0);
        }
        return nextTilePath; 
    }
    
    public synchronized void remove(String nextTilePath) {
        order.removeElement(nextTilePath);
        pending.remove(nextTilePath);
    }
    
    /**
     * Non-prepended paths are dropped once the queue holds BitmapCache.defaultCapacity entries;
     * prepended paths are never limited.
     */
    public synchronized void add(String imagePath, int cacheId, boolean prepend) {
        int size = order.size();
        if (!prepend && size >= BitmapCache.defaultCapacity) {
            return;
        }
        
        // don't add this to the queue if its already in there.
        if (pending.containsKey(imagePath) == true) {
            return;
        }
        
        // The duplicate check above runs before the prepend branch, so a path that is already
        // queued is not moved to the front.
        pending.put(imagePath, imagePath);
        if (prepend) {
            if (order.size() > 0) {
                removeOthers(cacheId);
            }
            order.insertElementAt(imagePath, 0);
        } else {
            order.addElement(imagePath);            
        }
    }
}
