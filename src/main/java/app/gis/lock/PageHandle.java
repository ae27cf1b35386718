package app.gis.lock;

/**
 * Opaque handle issued by SharedLock.acquire and handed back to its release.
 */
public interface PageHandle {
}
