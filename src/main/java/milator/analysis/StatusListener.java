package milator.analysis;

/** Listener notified of the progress of a search. */
public interface StatusListener {
    /** Called by the search engine to report incremental progress
     * @param summary data about the search.
     * @param isFinished True if the search has finished
     * @param msg An informative message about the search
     */
    public void onStatus(SkiSummary summary, boolean isFinished,
            String msg);

}
