/*
 * Callback contract that reports a finished download by file name, with an error flag and a
 * description.
 */
package milator.network;

public interface DownloadListener
{
    public void onDownloadComplete(String fileName, boolean error, String errorDesc);
}
