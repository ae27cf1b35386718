/*
 * Callback for interim progress text and for a final outcome with its message.
 */
package milator.tracks;

public interface StatusListener {
	public void onProgress(String progress);
	public void onComplete(boolean success, String message);
}
