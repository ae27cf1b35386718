package milator.view;

import milator.tracks.TrackFolder;

/**
 * Wraps a track folder and provides its name as the list label.
 */
class RouteItemWrapper implements LabelProvider {
    private TrackFolder track;
    final TrackViewFlipper panel;
    public RouteItemWrapper(TrackViewFlipper panel, TrackFolder track) {
    	this.panel = panel;
    	this.track = track;
    }
    
    public TrackFolder getTrack() { return track; }
    
  	@Override
  	public String getLabel() {
		// The folder must be non-null; its name is read again on every call.
		return track.getName();
	}
}
