/*
 * Contract to add ZoomTrack points, read back the whole Track or the latest point, and finish;
 * every call may throw TrackIOException.
 */
package milator.tracks;

import milator.tracker.Track;
import milator.tracker.ZoomTrack;

public interface TrackRecorder {

	public void addPoint(ZoomTrack newPoint) throws TrackIOException;
	
	public Track getTrack() throws TrackIOException;
	
	public ZoomTrack getLastPoint() throws TrackIOException;
	
	public void finish() throws TrackIOException;
}
