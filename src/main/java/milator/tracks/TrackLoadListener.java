/*
 * Callback interface taking a success flag, a vector of tracks and an error string.
 */
package milator.tracks;

import java.util.Vector;

public interface TrackLoadListener{
	public void onTracksLoaded(boolean success, Vector tracks, String errorString);
}
