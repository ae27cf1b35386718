/*
 * Abstract track persistence API; getInstance creates one FileTrackStore on the first call and
 * returns that same object to every later caller.
 */
package milator.tracks;

import java.util.Vector;

import milator.tracker.Track;
import milator.view.ResortInfo;

public abstract class TrackStore {
	private static FileTrackStore instance = null;

	public abstract void saveTrackFile(TrackFolder folder, Track track, 
			String dir, String resort, boolean close) throws TrackIOException;
	
	/**
	 * TrackImporter passes false as last for intermediate segments and true for each file's final
	 * save.
	 */
	public abstract void saveTrackData(Track track, String resort, TrackFolder folder, boolean last) throws TrackIOException;

	public static TrackStore getInstance() {
		if (instance == null) {
			instance = new FileTrackStore();
		}
		return instance;
	}

	public abstract Vector listTracks(String resortName) throws TrackIOException;

	public abstract TrackFolder openFolder(String resortName, String label) throws TrackIOException;

	public abstract void attachView(ResortInfo ri);
}
