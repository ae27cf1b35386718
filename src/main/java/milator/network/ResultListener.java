/*
 * Receives an outcome flag and message when an operation ends.
 */
package milator.network;

public interface ResultListener {
    public void onResult(boolean failed, String errorMsg);
}
