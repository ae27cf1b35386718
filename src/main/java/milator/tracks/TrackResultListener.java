package milator.tracks;

import milator.tracker.ZoomTrack;

//receives the result of a track operation
public interface TrackResultListener {
	public void onTrackResult(ZoomTrack track, boolean success, String message);
}
