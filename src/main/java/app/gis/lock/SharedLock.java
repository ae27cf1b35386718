/*
 * Counts shared holders and hands out level-one handles, waiting while the handle field is set.
 */
package app.gis.lock;

public class SharedLock {
    private PageHandle handle;
    private int lockCount;

    public SharedLock() {
    }

    public synchronized PageHandle acquire() throws LockTimeoutException {
        int tries = 0;
        // Waits at most ten times for 500 ms each, about five seconds in all; a notify from
        // release can wake it early.
        while ((handle != null) && (tries < 10)) {
            tries++;
            try {
                wait(500L);
            } catch (InterruptedException ie) {
                throw new LockTimeoutException(ie);
            }
        }
        if (handle != null)
            throw new LockTimeoutException("Timeout aquiring shared lock");

        lockCount++;
        return new LockHandle(this, (short) 1);
    }

    public synchronized void release(PageHandle thisHandle) {
        // Level-2 handles clear the handle field; all other levels, such as the level 1 from
        // acquire, lower the count.
        if (((LockHandle) thisHandle).getLevel() == 2)
            handle = null;
        else
            lockCount--;

        notify();
    }
}
