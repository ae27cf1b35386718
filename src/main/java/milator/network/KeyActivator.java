/*
 * Checks an activation key against a server. verify or run sends one URL built from the key and
 * app id through a FetchQueue, with this object as handler. The callbacks then fill a single
 * RequestOptions with a success flag, body or error text. When the queue finishes, or raw data
 * arrives, handleResponse parses the body, marks the key in the SessionStore if the count is zero
 * or more, and reports to the listener. refresh cancels the request and silences every later
 * listener report.
 */
package milator.network;

import java.io.EOFException;
import java.io.LineNumberReader;
import java.io.StringReader;

import milator.tracks.AppEdition;
import milator.tracks.SessionStore;
import milator.util.Refreshable;

/*
 * Given key, verify with server.
 */
public class KeyActivator implements Runnable, Refreshable, RequestHandler {
    private SessionStore settings;
    private String key; 
    private ResultListener listener;
    private boolean activated;
    /**
     * State for the one request in flight, which the callbacks write into, so verify must run
     * before any callback arrives. forceRefresh carries success, referer the body and userAgent
     * the accumulated error text.
     */
    private RequestOptions response; 
    /**
     * volatile so a cancel set on one thread is seen by the thread delivering results.
     */
    private volatile boolean cancelled;
    private FetchQueue request;

    public KeyActivator(SessionStore settings,
                        String key,
                        ResultListener listener) {
        this.settings = settings;
        this.key = key;
        this.listener = listener;
        activated = false;
        response = null; 
        cancelled = false;
        request = null;
    }

    private void sendRequest(String key) {
        String actualUrl = settings.joinSegment(key, AppEdition.getAppId());
        request = new FetchQueue(this);
        response = new RequestOptions();
        request.addUrl(response, actualUrl);
        request.drainQueue(); 
    }

    private void handleResponse(RequestOptions response) {
        String body; 
        if (response.forceRefresh) {
            VerifyResult vr = parseResponse(response.referer);
            if (null != vr) {
                vr.dump();
                int n = vr.getNumLeft();
                // A count of zero or more means the key was accepted. A body of "3" followed by
                // other lines gives 3 and activates. A body of "x" leaves -1 and reports the key
                // as invalid.
                if (n >= 0) {
                    activated = true; 
                    settings.markEntry(key);
                    if (!isCancelled() && null != listener) {
                        // Success passes true with this message, and every failure branch below
                        // passes false.
                        listener.onResult(true, "Activation key successfully verified!!"); 
                    }
                } else {
                    if (!isCancelled() && null != listener) {
                        body = "Key " + key + " is invalid or is in use on a different device."; 
                        listener.onResult(false, body);
                    }
                }
            } else {
                if (!isCancelled() && null != listener) {
                    listener.onResult(false, "Error parsing key verify result."); 
                }
            }
        } else {
            // Transport failure: the error text gathered in userAgent becomes the message.
            if (!isCancelled() && null != listener) {
                listener.onResult(false, response.userAgent);
            }
        }
    }

    /**
     * Always returns a result. A non-numeric first line, a null body (StringReader throws) or a
     * read error leaves numLeft at -1, which handleResponse treats as an invalid key. Lines after
     * the first are kept only for dump.
     */
    private VerifyResult parseResponse(String s) {
        VerifyResult ret = new VerifyResult(this);
        String line;
        try {
            LineNumberReader lnr =
                new LineNumberReader(new StringReader(s));
            boolean firstLine = true;
            int numLeft = -1;
            while (true) {
                line = lnr.readLine();
                if (null == line) {
                    break;
                }
                if (firstLine) {
                    firstLine = false;
                    try {
                        numLeft = Integer.parseInt(line); 
                    } catch (Exception ignore1) {
                    }
                    ret.setNumLeft(numLeft);
                } else {
                    ret.addLine(line);
                }
            }
        } catch (EOFException eof) {
            // normal
        } catch (Exception ignore2) {
        }

        return ret;  
    }

    private void finishRequest() {
        handleResponse(response);
    }

    @Override
    public void onRequestsDone() {
        finishRequest();
    }

    @Override
    public void onResponse(Object callbackData, String finalUrl, 
                           String referrer, boolean hasError, String text) {
        RequestOptions options = (RequestOptions) callbackData;
        if (hasError) {
            options.forceRefresh = false;
            // Appends rather than replaces, so several errors concatenate their text.
            options.userAgent += text;
        } else {
            options.forceRefresh = true; 
            // The body is copied only when followRedirects is set, otherwise referer is left
            // unchanged.
            if (options.followRedirects) {
                options.referer = referrer; 
            }
        }
    }

    @Override
    public void onData(String data) {
        // Raw data is treated as error text and ends the request at once, without waiting for
        // onRequestsDone.
        response.forceRefresh = false;
        response.userAgent += data;
        finishRequest();
    }

    public boolean isCancelled() {
        return cancelled; 
    }

    public void verify() {
        sendRequest(key); 
    }

    @Override
    public void refresh() {
	try {
	    // The flag is set before the queue is touched, so results delivered during its refresh are
	    // already suppressed. Exceptions from the queue's refresh are ignored.
	    cancelled = true;
	    if (null != request) {
		request.refresh();
	    }
	} catch (Exception e) {
	}
    }

    @Override
    public void run() {
	// for Runnable
	verify();
    }
}
