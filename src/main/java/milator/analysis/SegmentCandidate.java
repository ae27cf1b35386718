package milator.analysis;

import milator.tracker.GpsPoint;
import spatial.index.IndexRecord;

/**
 * Final matched record for one GPS point; summary may be null when nothing matched.
 */
public class SegmentCandidate {
	  IndexRecord summary;
	  GpsPoint track;
	  
	  public SegmentCandidate(IndexRecord summary, GpsPoint track)
	  {
	    this.summary = summary;
	    this.track = track;
	    // track must be non-null; its speed is changed in place on the shared point.
	    if (Float.isNaN(this.track.speed)) {
        	this.track.speed = 0;
        }
        // Speeds above 44.7 or NaN are stored as 0.
        if (this.track.speed > 44.7F) { // discard unrealistic speeds
        	this.track.speed = 0;
        }
	  }
}
