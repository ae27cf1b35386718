package milator.analysis;

import java.util.Vector;

/** Listener notified with results accumulated by a search. */
public interface AnalysisListener {
	/** Called by the search engine to report incremental accumulation progress
     * @param contents Results which have accumulated so far (does not include
     * previously reported results).
     * @param isFinished True if the search has finished
     * @param msg message information about the search.
     */
    public void onResult(Vector contents, boolean isFinished,
            String msg);
}
