package milator.network;

/**
 * The "partUrl" arguments receive the local file path, not the URL.
 */
public interface DownloadCallback
{
    void onPartDone(String partUrl, boolean error, String errString);

    void onAllPartsDone();

    void onPartStarted(String partUrl);
}
