package milator.tracks;

import milator.util.TreeBase;

/**
 * Callback to notify the result of a load.
 */ 
public interface LoadCallback {
    /**
     * Called when the load has finished.
     */
    public void onLoadFinished(boolean ok, TreeBase store, String message);
}
