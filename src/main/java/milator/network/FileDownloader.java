/*
 * Downloads one url to a destination file and reports the outcome to callback. It uses either
 * HttpFetcher.downloadToFile or, in bulk mode, HttpUploader.postMultipart to post params. run just
 * calls execute, so the object can be handed to a Thread. cancel may come from another thread: it
 * sets the flag and stops whichever fetcher execute has created, and every report is gated on that
 * flag.
 */
package milator.network;

import java.util.Vector;

import milator.util.HttpFetcher;
import milator.util.HttpUploader;

/**
 * Runs one download on its own thread and reports it through callback at most once; nothing is
 * reported after cancel().
 */
public class FileDownloader implements Runnable {

    private DownloadListener callback;

    private String url;

    private String destination;

    private HttpFetcher httpFetcher;

    /**
     * volatile so that a cancel on another thread is seen by the running execute.
     */
    private volatile boolean cancelled;

    /**
     * false unless setBulk is called; it picks the transport in execute and the fetcher that
     * cancel stops.
     */
    private boolean bulk;

    private HttpUploader bulkFetcher;

    /**
     * Form params, sent only in bulk mode.
     */
    private Vector params;
    
    public FileDownloader(
            DownloadListener callback,
            String url,
            String destination,
            Vector params) {
        this.callback = callback;
        this.url = url;
        this.destination = destination;
        
        // Fetchers are created in execute, so a cancel that comes before execute finds them null.
        this.httpFetcher = null;
        
        this.cancelled = false;
        
        this.bulk = false;
        this.bulkFetcher = null;
        
        this.params = params;
    }
    
    /**
     * The callback receives destination, an error flag and a message: false with an empty string
     * on success.
     */
    public void execute() {
        try {
            // Checking before creating the fetcher lets an earlier cancel skip the request
            // entirely.
            if(!isCancelled()) {
                if(this.bulk)
                {
                    bulkFetcher = new HttpUploader();

                    // In bulk mode the params are sent with postMultipart instead of a plain
                    // download.
                    this.bulkFetcher.postMultipart(this.url, this.params, false, "", "", this.destination);
                }
                else
                {
                    httpFetcher = new HttpFetcher();
                    
                    httpFetcher.downloadToFile(this.url, destination);
                }
                    
                // downloadToFile returns normally when cancelled, so this check keeps a cancelled
                // download from being reported as complete.
                if(!isCancelled())
                    callback.onDownloadComplete(destination, false, "");
            }
        } catch (Exception e) {
            // Errors are reported with the flag true and the exception text; a cancelled run
            // reports nothing, even on failure.
            if(!isCancelled())
                callback.onDownloadComplete(destination, true, e.toString());
        }
    }
    
    /**
     * Must be set before the task runs; cancel() also uses it to choose which fetcher to stop.
     */
    public void setBulk(boolean isBulk)
    {
        this.bulk = isBulk;
    }
    
    public boolean isCancelled(){
        return this.cancelled;
    }
    
    /**
     * Exceptions while stopping a fetcher are swallowed; the flag is already set before any of
     * them can occur.
     */
    public void cancel() {
        try
        {
                // Once this is set, it stays that way.
                cancelled = true;
                
                // Only the fetcher matching the mode is stopped; if it has not been created yet,
                // the flag alone stops the run.
                if(this.bulk)
                {
                    if(this.bulkFetcher != null)
                    {
                        bulkFetcher.close();
                    }
                }
                else
                {
                    if(httpFetcher != null)
                    {
                        httpFetcher.cancel();
                    }
                }
        }
        catch (Exception e) {
        }
    }

    @Override
    public void run() {
        // Runs on whichever thread is given this object, and reports reach callback on that same
        // thread.
        execute();
    }
}
