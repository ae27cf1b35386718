/*
 * Runs a batch of queued HTTP requests on one thread and reports each result to a RequestHandler.
 * Callers queue requests with addUrl or addUrlWithParams, can switch to bulk mode, then start the
 * queue as a Runnable. run drains the list in insertion order. Each request is either a
 * fetchString through HttpFetcher or, in bulk mode, a multipart post through HttpUploader. The
 * handler gets one onResponse per request, followed by onRequestsDone. refresh sets a one-way
 * cancelled flag that silences every later callback, and it cancels or closes the fetcher in use.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.FetchRequest;
import milator.util.HttpFetcher;
import milator.util.HttpUploader;
import milator.util.Refreshable;

public class FetchQueue implements Runnable, Refreshable {

    private RequestHandler listener;
    
    Vector queue;

    private boolean cacheEnabled;

    /**
     * Volatile so that a refresh made from another thread is seen by the draining loop between and
     * after requests.
     */
    private volatile boolean cancelled;

    /**
     * Holds the most recent plain fetcher, kept so that refresh can cancel the request in flight.
     */
    private HttpFetcher httpFetcher;

    /**
     * Read for each request, so it must be set before run. True posts each request's params as
     * multipart, false does a plain string fetch.
     */
    private boolean bulk;

    /**
     * Holds the most recent bulk uploader, kept so that refresh can close it.
     */
    private HttpUploader bulkFetcher;

    public FetchQueue(RequestHandler listener) {
        this.listener = listener;
        this.queue = new Vector();
        this.cacheEnabled = true;
        this.cancelled = false;
        this.httpFetcher = null;
        this.bulk = false;
        this.bulkFetcher = null;
    }

    private void enqueue(Object param, String url, Vector params){
        FetchRequest task = new FetchRequest(param, url, params);
        queue.addElement(task);
    }

    /**
     * Entries are read, not removed. A null url gets an error response and the loop moves on.
     * Cancellation found before a request stops the loop. Cancellation during a fetch drops that
     * fetch's result.
     */
    private void processQueue(){
        Enumeration elements = this.queue.elements();

        while(elements.hasMoreElements()){
            FetchRequest iter = (FetchRequest) elements.nextElement();
            Object param = iter.key;
            String url = iter.url;

            if(url == null) {
                if(!isCancelled())
                    this.listener.onResponse(param, url, "", true, "Null url passed to fetcher.");
                    
                continue;
            }
            else
            {
                try
                {
                    String data = "";

                    if(!isCancelled())
                    {
                        if(this.bulk)
                        {
                            Vector params = iter.params;
                            bulkFetcher = new HttpUploader();

                            data = bulkFetcher.postMultipart(url, params, false, "", "", null);
                        }
                        else
                        {
                            // A new fetcher is made per request and stored in the field before the
                            // fetch starts, so refresh reaches the live request.
                            httpFetcher = new HttpFetcher();
                            
                            this.httpFetcher.setCacheEnabled(this.cacheEnabled);

                            data = this.httpFetcher.fetchString(url);
                        }

                        // Checked again after the blocking fetch, because refresh may have run
                        // while it was in progress.
                        if(!isCancelled())
                            this.listener.onResponse(param, url, data, false, "");
                    }
                    else {
                        break;
                    }

                }
                catch (Exception e1)
                {
                    // Any exception from the fetch becomes an error response carrying the
                    // exception text. This includes a non-200 status, which fetchString raises as
                    // an IOException.
                    if(!isCancelled())
                        this.listener.onResponse(param, url, "", true, e1.toString());
                }
            }
        }

        // Only sent when the batch was not cancelled, so a cancelled queue ends without a final
        // callback.
        if(!isCancelled())
            this.listener.onRequestsDone();
    }

    /**
     * Exceptions not caught per request inside processQueue are reported as text through onData
     * rather than onResponse.
     */
    public void drainQueue(){
        try {
            processQueue();
        }
        catch (Exception e) {
            if(!isCancelled())
                this.listener.onData(e.toString());
        }
    }

    /**
     * Queues a request with no params. A null url is still queued and is later answered with an
     * error response.
     */
    public void addUrl(Object param, String url){
        if(url != null)
        {
            System.out.println("Url:" + url);
        }
        else
        {
            System.out.println("Url:");
        }
        
        this.enqueue(param, url, null);
    }

    public void addUrlWithParams(Object param, String url, Vector params){
        this.enqueue(param, url, params);
    }

    
    public void setBulk(boolean isBulk)
    {
        this.bulk = isBulk;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }

    /**
     * The flag is never cleared, so the instance cannot be reused after a refresh. Only the
     * fetcher matching the current bulk setting is stopped, and any exception while stopping is
     * ignored.
     */
    @Override
    public void refresh() {
        try
        {
         
            // Once this is set, it stays that way.
            cancelled = true;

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

    /**
     * Blocks the calling thread until every request is handled or cancellation stops the loop.
     */
    @Override
    public void run() {
        this.drainQueue();
    }
}
