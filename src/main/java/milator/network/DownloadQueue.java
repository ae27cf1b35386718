/*
 * Runs the queued downloads one after another. start takes a fresh enumeration of the tasks, and
 * startNext launches a FileDownloader for the next one. Each successful completion reported to
 * onDownloadComplete launches the following task. When the enumeration runs out, the callback gets
 * onAllPartsDone; a failed part is reported and no later task starts. The cancelled flag, set by
 * refresh, silences every callback and blocks new downloads.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.DownloadTask;
import milator.util.Refreshable;

public class DownloadQueue implements Runnable, Refreshable, DownloadListener
{
    /**
     * Cursor over pendingUrls; it stays null until start runs. Each start or restart replaces it,
     * so the whole list runs again from its first task.
     */
    private Enumeration currentEnum;
    private Vector pendingUrls;

    /**
     * Volatile because refresh may set it from a thread other than the one running downloads.
     * Nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    private FileDownloader currentDownloader;

    private DownloadCallback callback;

    public DownloadQueue(DownloadCallback cb)
    {
        this.callback = cb;
        pendingUrls = new Vector();
        cancelled = false;
        currentDownloader = null;
    }

    private void startNext()
    {
        if (currentEnum != null && currentEnum.hasMoreElements())
        {
            DownloadTask next = (DownloadTask) currentEnum.nextElement();
            String url = next.url;
            String path = next.path;
            Vector params = next.params;

            if (!isCancelled())
            {
                callback.onPartStarted(path);
            }

            // Checked a second time because refresh may arrive while onPartStarted runs.
            if (!isCancelled())
            {
                currentDownloader = new FileDownloader(this, url, path, params);
                // Tasks that carry parameters are sent as bulk requests.
                if (params != null)
                {
                    currentDownloader.setBulk(true);
                }
                currentDownloader.execute();
            }
        }
        else
        {
            if (!isCancelled())
            {
                callback.onAllPartsDone();
            }
        }
    }

    public void start()
    {
        currentEnum = pendingUrls.elements();
        startNext();
    }

    public void enqueue(String url, String localPath, Vector params)
    {
        pendingUrls.addElement(new DownloadTask(url, localPath, params));
    }

    @Override
    public void onDownloadComplete(String localPath, boolean error, String errString)
    {
        // An error reports the part but does not call startNext, so the rest of the queue stays
        // idle and onAllPartsDone is never sent.
        if (error)
        {
            if (!isCancelled())
            {
                callback.onPartDone(localPath, true, errString);
            }
        }
        else
        {
            if (!isCancelled())
            {
                callback.onPartDone(localPath, false, "");
                startNext();
            }
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void restart()
    {
        start();
    }

    @Override
    public void refresh()
    {
        try
        {
            // Set before cancelling, so a completion that arrives from the cancelled download is
            // not reported; exceptions from cancel are swallowed.
            cancelled = true;
            if (currentDownloader != null)
            {
                currentDownloader.cancel();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void run()
    {
        restart();
    }
}
