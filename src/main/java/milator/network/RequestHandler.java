/*
 * Callbacks for a queue of URL requests: per-URL outcome, raw data, completion.
 */
package milator.network;

public interface RequestHandler {
    public void onRequestsDone();
    public void onResponse(Object context, String url,
                           String data, boolean error, String errorMsg);
    public void onData(String newData);
}
