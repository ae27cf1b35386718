/*
 * Callbacks for zip extraction progress text and its final outcome.
 */
package milator.network;

public interface ExtractListener {
    public void onProgress(String msg);

    public void onFinished(boolean failed, String errorMsg);
}
