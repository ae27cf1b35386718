/*
 * Receives start and finish events for each part, plus one final all-done signal, from a download
 * queue.
 */
package milator.network;

public interface DownloadCallback
{
    void onPartDone(String partPath, boolean error, String errString);

    void onAllPartsDone();

    void onPartStarted(String partPath);
}
