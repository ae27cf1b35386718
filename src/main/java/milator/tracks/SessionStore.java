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
    private static SessionStore instance = null;
    public static SessionStore getInstance()
    {
        // Creates a MapStore on the first call and returns that same object on every later call;
        // no other subclass is ever created here.
        if (instance==null)
        {
            instance = new MapStore();
        }
        return instance;
    }
    
    /**
     * Subclasses define each operation; of these, only deleteEntry, renameEntry and removeEntry
     * declare a checked exception, WrappedException, for reporting failure.
     */
    public abstract void markEntry(String name);
    public abstract void deleteEntry(String name) throws WrappedException;
    public abstract void renameEntry(String name) throws WrappedException;
    public abstract void removeEntry(String name) throws WrappedException;
	public abstract String getHome();
	public abstract String getRoot();
    public abstract java.util.Vector getKeys();
    public abstract String getChild(String mapKey);
    public abstract String getParent(String mapKey);
    public abstract Pair getRunFile(String trackName);
    public abstract Pair getRunFileByName(String mapKey);
    public abstract void reset();
    public abstract String combinePath(String parent, String child);
    public abstract String getMapDir(String mapKey, String label,
            boolean create);
    public abstract String buildPath(String parent, String child);
    public abstract String getPoiFile(String mapKey);
    public abstract TreeBase getSettings();
    public abstract void setTracks(java.util.Vector displayRoutes);
    public abstract void setSettings(TreeBase settTree);
    public abstract java.util.Enumeration getNames();
    public abstract boolean exists(String entName);
    public abstract ResortInfo getResortInfo(String mapKey);
    public abstract Vector getAllEntries();
    public abstract java.util.Enumeration listEntries();
    public abstract int size();
    public abstract int count();
    public abstract String getTmpDir(boolean clear);
    public abstract String getTmpAnalysisDir(boolean clear);
    public abstract String joinSegment(String root, String segmentName);
    public abstract String getTrackDir(String mapKey, String label,
            boolean create);
    
}
