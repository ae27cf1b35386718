/*
 * Receives the finished day summaries, a failure flag and the accumulated error text.
 */
package milator.analysis;

public interface ResultListener {
	public void onResult(DaySummaries results, boolean failed, String error);
}
