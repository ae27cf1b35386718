/*
 * Token returned by SharedLock that keeps the issuing lock and its level.
 */
package app.gis.lock;

class LockHandle implements PageHandle {
    private short level;
    final SharedLock owner;

    public LockHandle(final SharedLock owner, final short level) {
        this.owner = owner;
        this.level = level;
    }

    public short getLevel() {
        return level;
    }
}
