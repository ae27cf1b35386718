/*
 * Android service that runs one map file download at a time on a worker thread. It relays progress
 * to a bound listener and to a static DownloadStatus snapshot. startDownload takes the wake and
 * Wi-Fi locks. It then starts a MapDownloader at once, or, when AppEdition.isAllResortsEdition is
 * true, it first creates licenseChecker and waits for its a callback to decide. The service passes
 * itself to MapDownloader, so status, error and finish callbacks come back here. They update the
 * snapshot and are forwarded under lock, and a finish or error stops the service and releases the
 * locks.
 */
package milator.network;

import android.content.Intent;
import android.os.IBinder;

import milator.tracks.AppEdition;
import milator.tracks.ServerClient;
import milator.util.DownloadStatus;
import milator.util.Refreshable;

public class MapDownloadService extends ServiceCommon implements com.android.vending.licensing.q, Refreshable, StatusListener {
    private MapDownloader fetcher;

    private com.android.vending.licensing.n  licenseChecker;

    /**
     * Returned to every client that binds; it wraps this service instance.
     */
    private final IBinder binder = new DownloadBinder(this);

    private String fileName;
    
    private String url;

    private StatusListener listener;

    private Object lock;

    /**
     * Static so that the last state outlives a service instance and can be read through the static
     * getStatus.
     */
    private static DownloadStatus status = new DownloadStatus();

    private static boolean created;

    /**
     * Set by refresh. Once it is set, dispatchStatus drops all further callbacks, and stopDownload
     * also calls refresh on the running fetcher.
     */
    private volatile boolean aborted;
    
    public MapDownloadService()
    {
        fetcher = null;
        url = "";
        fileName = "";
        licenseChecker = null;
        listener = null;
        lock = new Object();
        aborted = false;
    }
    
     /**
      * Records the status before notifying, so a listener that reads getStatus sees the same
      * state. finished takes precedence over error when both are set. Exceptions thrown by the
      * listener are swallowed, so they do not propagate into the downloader's callback.
      */
     private void dispatchStatus(String statusMsg, boolean error, boolean finished, int progress)
    {
        if(aborted)
            return;
            
    	this.updateStatus(statusMsg, error, finished, progress);

        synchronized(lock)
    	{
            if(listener != null)
            {
                try
                {
                    if(finished)
                        listener.onFinished();
                    else if(error)
                        listener.onError(statusMsg, progress);
                    else
                        listener.onStatus(statusMsg);
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    public static void resetStatus()
    {
        status.reset();
    }
    
    /**
     * Maps the flags to codes: 2 for finished, 3 for error, 1 for in progress; 0 is only set by
     * reset. Example: onError("timeout", 5) stores code 3, message "timeout" and progress 5.
     */
    private void updateStatus(String str, boolean error, boolean finished, int progress)
    {
        if(finished)
            status.set((short) 2, str, progress);
        else if(error)
            status.set((short) 3, str, progress);
        else
            status.set((short) 1, str, progress);
    }
    
    private static void setCreated(boolean isNotDestroyed) {
        created = isNotDestroyed;
    }

    public static DownloadStatus getStatus() {
        return status;
    }

    /**
     * Calls b() on the checker and drops the reference, so later calls do nothing.
     */
    private void releaseLicenseChecker() {
        if(licenseChecker != null)
        {
            licenseChecker.b();
            licenseChecker = null;
        }
    }
    
    /**
     * The downloader receives this service for both callback parameters and runs on a new thread,
     * so the caller returns at once.
     */
    private void startFetch() {
        this.fetcher = new MapDownloader(this,
                                         this.url,
                                         this.fileName,
                                         this);

        // execute this when the downloader must be fired
        (new Thread(this.fetcher)).start();
    }

    /**
     * Clears an earlier abort before the locks are taken. The snapshot shows "Starting Download"
     * with unknown progress -1.
     */
    private void beginDownload() {
        this.aborted = false;
        
        this.updateStatus("Starting Download", false, false, -1);

        acquireLocks();
    }
    
    /**
     * Forwards completion before stopping, so the listener hears about it while the locks are
     * still held.
     */
    @Override
    public void onFinished() {
        this.dispatchStatus("",
                            false,
                            true,
                            -1
                            );
        
    	stopDownload(true);
    }
    
    @Override
    public void onError(String errorDesc, int errorCode)
    {
        dispatchStatus(errorDesc, true, false, errorCode);

    	stopDownload(true);
    }    

    /**
     * Ignored while a fetcher exists, so only one download runs per service instance.
     * beginDownload runs before the edition check, so the locks are also held while licenseChecker
     * is pending.
     */
    public void startDownload(String url, String fileName)
    {
        if(this.fetcher == null)
        {
            beginDownload();
            
            this.url = url;
            this.fileName = fileName;

            boolean isAllResortsEdition = AppEdition.isAllResortsEdition();

            if(!isAllResortsEdition)
                startFetch();
            else
            {
                String appId = AppEdition.getBaseAppId();

                this.licenseChecker = new com.android.vending.licensing.n(this, appId, this);

                this.licenseChecker.a();
            }
        }
    }

    public void setListener(StatusListener listener)
    {
        synchronized(this.lock)
        {
            this.listener = listener;
        }
    }

    /**
     * The fetcher is only stopped through refresh when the download was aborted; a normal finish
     * just drops the reference. stopService is false from onDestroy, where the service is already
     * ending.
     */
    public void stopDownload(boolean stopService)
    {
    	if(this.fetcher != null)
    	{
            if(this.aborted)
                this.fetcher.refresh();

    		this.fetcher = null;
    	}

        releaseLicenseChecker();
        
        setCreated(false);
        
        if(stopService)
        {
            stopSelf();
        }
        
        releaseLocks();

        return;
    }
    
    /**
     * Releases the checker first. Then allow starts the fetch, while a denial or an error ends
     * through onError with code 0, which also stops the service.
     */
    @Override
    public void a(boolean allow, boolean error, String errorDesc) {
        releaseLicenseChecker();

        if(!error)
        {
            if(allow)
                startFetch();
            else
            {
                String supportEmail = ServerClient.getInstance().getSupportEmail();

                String errorString = "Please ensure that you have network connectivity and the app is indeed purchased from market" + 
                                     ". Google's servers indicate that app is not purchased from market" +
                                      ". If this is not correct, please contact us at " + supportEmail + ".";
                                      
                this.onError(errorString, 0);
            }
        }
        else
            this.onError(errorDesc, 0);
    }

    @Override
    public void onStatus(String errorDesc)
    {
        dispatchStatus(errorDesc, false, false, -1);
    }

    /**
     * aborted is set before stopDownload, so the fetcher gets refresh and any late callbacks are
     * dropped. resetStatus leaves code 0 for readers of getStatus.
     */
    @Override
    public void refresh()
    {
        try
        {
            this.aborted = true;
            
            resetStatus();
        
            stopDownload(true);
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
        // Passes false because the system is already destroying the service; this still drops the
        // fetcher and releases the locks.
        stopDownload(false);
    }
}
