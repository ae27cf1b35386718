/*
 * Receives progress messages, errors with a numeric code, and the completion signal of a map
 * download.
 */
package milator.network;

public interface StatusListener
{
    void onStatus(String statusMsg);

    void onError(String errString, int errorCode);
    
    void onFinished();
}
