package milator.view;

import milator.tracks.Trackable;

/**
 * Wraps a track and provides its name as the list label.
 */
class TrackItemWrapper implements LabelProvider {
	final TrackViewFlipper panel;
    Trackable track;
    /** Constructor. */
    public TrackItemWrapper(TrackViewFlipper panel, Trackable track) {
        this.panel = panel;
    	this.track = track;
    }
    
    /** Returns the track associated with this wrapper. */
    final Trackable getTrack() { return track; }
    
    /**
     * Implements the LabelProvider interface and returns the display label
     * associated with this item.
     * @return The track name associated with this track.
     */
	@Override
	public String getLabel() {
		// The track must be non-null; its name is read again on every call.
		return track.getName();
	}
}
