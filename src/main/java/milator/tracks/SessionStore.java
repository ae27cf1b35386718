/*
 * Declares the operations a store must provide for maps, track sessions, resort data, catalogs and
 * temporary working directories, and hands out one shared store. getInstance creates a MapStore on
 * its first call and returns that same object on every later call. Callers therefore reach the
 * concrete store only through this abstract type, and all of them share its state.
 */
package milator.tracks;

import java.util.Vector;

import milator.util.Pair;
import milator.util.TreeBase;
import milator.view.ResortInfo;

/**
 * Abstract store of track sessions.
 * getInstance() returns the shared MapStore instance.
 */
public abstract class SessionStore
{
    /**
     * Stays null until the first getInstance call, then holds the single store given to every
     * caller.
     */
    private static SessionStore instance = null;
    public static SessionStore getInstance()
    {
        // Only the first call creates the MapStore; every later call skips this and returns the
        // cached object.
        if (instance==null)
        {
            instance = new MapStore();
        }
        return instance;
    }
    
    /**
     * Subclasses define each operation; of these, only deleteTracks, deleteMap and saveMapTimestamp
     * declare a checked exception, WrappedException, for reporting failure.
     */
    public abstract void markEntry(String name);
    public abstract void deleteTracks(String mapKey) throws WrappedException;
    public abstract void deleteMap(String mapKey) throws WrappedException;
    public abstract void saveMapTimestamp(String mapKey) throws WrappedException;
	public abstract String getResortListUrl();
	public abstract String getResortFile();
    public abstract java.util.Vector getCatalog();
    public abstract String getFeatureListFile(String mapKey);
    public abstract String getMapPath(String mapKey);
    public abstract Pair getMapEntry(String mapKey);
    public abstract Pair getTrackEntry(String mapKey);
    public abstract void clearTmpDir();
    public abstract String getWaypointFile(String mapKey, String label);
    public abstract String getMapDir(String mapKey, String label,
            boolean create);
    public abstract String getMapZipFile(String mapKey, String label);
    public abstract String getPoiFile(String mapKey);
    public abstract TreeBase getResortTree();
    public abstract void setCatalog(java.util.Vector catalog);
    public abstract void setResortTree(TreeBase tree);
    public abstract java.util.Enumeration getMapKeys();
    public abstract boolean hasMap(String mapKey);
    public abstract ResortInfo getResortInfo(String mapKey);
    public abstract Vector getAllEntries();
    public abstract java.util.Enumeration getTrackKeys();
    public abstract int getMapCount();
    public abstract int getTrackCount();
    public abstract String getTmpDir(boolean clear);
    public abstract String getTmpAnalysisDir(boolean clear);
    public abstract String joinSegment(String root, String segmentName);
    public abstract String getTrackDir(String mapKey, String label,
            boolean create);
    
}
