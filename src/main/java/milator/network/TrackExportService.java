/*
 * Android service that runs one track export at a time on a worker thread. It relays progress and
 * the final result to a listener and to a static DownloadStatus snapshot. startExport takes the
 * wake and Wi-Fi locks and starts either the caller's ExportTask or a new one built over the track
 * list. The service registers itself on the task, so progress and completion come back through its
 * StatusListener methods. Completion stops the service and releases the locks. setListener replays
 * a finished result to a listener that attaches late, and refresh cancels the task and clears the
 * snapshot.
 */
package milator.network;

import android.content.Intent;
import android.os.IBinder;

import milator.tracks.StatusListener;
import milator.tracks.ExportTask;
import milator.util.DownloadStatus;
import milator.util.Refreshable;

public class TrackExportService extends ServiceCommon implements StatusListener, Refreshable {

    private ExportTask exportTask;

    private final IBinder binder = new LocalBinder(this);

    private Object lock;

    private static DownloadStatus status = new DownloadStatus();

    private static boolean created;

    /**
     * Set by refresh to silence further dispatches, and cleared again when the next export begins.
     */
    private boolean stopped;
    
    private StatusListener listener;
    
    public TrackExportService()
    {
        exportTask = null;
        listener = null;
        lock = new Object();
        stopped = false;
    }
    
    public static void resetStatus()
    {
        status.reset();
    }
    
    /**
     * Updates the snapshot before notifying. error only changes the route when finished is true;
     * an unfinished call always goes to onProgress. Listener exceptions are swallowed.
     */
    private void dispatchStatus(String statusMsg, boolean error, boolean finished)
    {
        if(stopped)
            return;
        
    	updateStatus(statusMsg, error, finished);
        
        synchronized(lock)
    	{
            if(listener != null)
            {
                try
                {
                    if(finished) {
                        listener.onComplete(error, statusMsg);
                    }
                    else {
                        listener.onProgress(statusMsg);
                    }
                }
                catch(Exception e)
                {
                }
            }
        }
    }
    
    private static void setCreated(boolean isNotDestroyed) {
        created = isNotDestroyed;
    }
    
    public static DownloadStatus getStatus() {
        return status;
    }

    /**
     * Codes are 1 for in progress, 2 for finished without error and 3 for finished with error.
     * Progress is -1 except for a failed export, which stores 0.
     */
    private void updateStatus(String str, boolean error, boolean finished)
    {
        if(finished) {
            if(!error) {
                // success
                status.set((short) 2, str, -1);
            }
            else {
                status.set((short) 3, str, 0);
            }
        }
        else {
            status.set((short) 1, str, -1);
        }
    }

    /**
     * Calls refresh on any task still set and drops it. After a normal completion the task is
     * still set, so it also gets refresh here.
     */
    private void shutdown(boolean stopService) {
    	if(exportTask != null)
    	{
    		exportTask.refresh();
    		exportTask = null;
    	}

        setCreated(false);

        if(stopService) {
            stopSelf();
        }
        
        releaseLocks();

        return;
    }

    private void beginExport()
    {
        this.stopped = false;

        this.updateStatus("Starting Track Export..", false, false);

        acquireLocks();
    }
    
    @Override
    public void onProgress(String str) {
        dispatchStatus(str, false, false);
    }

    /**
     * A snapshot code of 2 or 3 means an export already ended, so its message is sent to the new
     * listener as a completion. Example: code 3 with "disk full" calls onComplete(true, "disk
     * full"). After refresh the code is 0, and dispatch is also skipped while stopped, so nothing
     * is replayed.
     */
    public void setListener(StatusListener listener)
    {
        synchronized(this.lock)
        {
            this.listener = listener;
        }

        if(this.listener != null)
        {
            short statusCode = status.getCode();

            // Replay a finished export's result to the new listener.
            if(statusCode != 0 && statusCode != 1)
            {
                boolean error = (statusCode == 3);

                dispatchStatus(status.getMessage(), error, true);
            }
        }
    }

    /**
     * Ignored while an export is running. With shouldBlock the caller's task runs. Otherwise
     * pExportTask is ignored, and a new task is built with two empty strings and a null, then set
     * to use the track list. A false overwrite leaves the task's own setting unchanged.
     */
    public void startExport(ExportTask pExportTask, boolean overwrite, boolean shouldBlock)
    {
        if(this.exportTask == null)
        {
            beginExport();

            if(shouldBlock) {
                this.exportTask = pExportTask;
            }
            else {
                this.exportTask = new ExportTask(this,
                                             "",
                                             "",
                                             null);
                                             
                this.exportTask.setUseTrackList(true);
            }

            if(this.exportTask != null && overwrite)
                this.exportTask.setOverwrite(true);

            this.exportTask.setListener(this);

            // execute this when the exporter must be fired
            (new Thread(this.exportTask)).start();
        }
    }
    
    @Override
    public void onComplete(boolean error, String msg) {
        // Forwards the result before shutdown, so the listener hears it while the locks are still
        // held.
        dispatchStatus(msg, error, true);

        shutdown(true);
    }

    /**
     * stopped is set first, so late callbacks from the task are dropped. resetStatus clears the
     * snapshot, so setListener has nothing to replay.
     */
    @Override
    public void refresh()
    {
        try
        {
            stopped = true;
            
            resetStatus();
            
            shutdown(true);
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setCreated(true);
    }
    
    @Override
    public void onDestroy() {
        shutdown(false);
    }
}
