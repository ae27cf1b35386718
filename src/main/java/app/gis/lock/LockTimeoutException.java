/*
 * Signals that a shared lock could not be acquired in time.
 */
package app.gis.lock;

public class LockTimeoutException extends Exception {
    public LockTimeoutException(String msg) {
        super(msg);
    }

    public LockTimeoutException(Throwable cause) {
        super(cause.getMessage());
    }
}
