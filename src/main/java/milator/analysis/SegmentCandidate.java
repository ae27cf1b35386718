package milator.analysis;

import milator.tracker.GpsPoint;
import spatial.index.IndexRecord;

/**
 * Final matched record for one GPS point; segment may be null when nothing matched.
 */
public class SegmentCandidate {
	  IndexRecord segment;
	  GpsPoint point;
	  
	  public SegmentCandidate(IndexRecord segment, GpsPoint point)
	  {
	    this.segment = segment;
	    this.point = point;
	    // point must be non-null; its speed is changed in place on the shared point.
	    if (Float.isNaN(this.point.speed)) {
        	this.point.speed = 0;
        }
        // Speeds above 44.7 or NaN are stored as 0.
        if (this.point.speed > 44.7F) { // discard unrealistic speeds
        	this.point.speed = 0;
        }
	  }
}
