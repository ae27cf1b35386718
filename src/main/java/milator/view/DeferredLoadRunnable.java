package milator.view;

import milator.data.PointCollection;

/**
 * Holds a waypoint save result so onWaypointSaved can be called later from run().
 */
class DeferredLoadRunnable implements Runnable {
	  final TrackViewFlipper panel;
	  final String text;
	  final PointCollection track;
	  final boolean error;
	  final int index;
	  final String message;
	  /**
	   * Constructor.
	   * @param index The waypoint save mode.
	   * @param text The waypoint name.
	   * @param track The points involved, may be null.
	   * @param error If true, the save failed.
	   * @param message The message associated with an error.
	   */
	  DeferredLoadRunnable(TrackViewFlipper panel, int index, String text, PointCollection track,
	    boolean error, String message) {
	    this.panel = panel;
	    // index carries the save mode, not a list position.
	    this.index = index;
	    this.text = text;
	    this.track = track;
	    this.error = error;
	    this.message = message;
	  }
	  
	  /** Passes the save result to the panel. */
	  public void run() {
	    ((TrackViewFlipper)panel).onWaypointSaved(index, text, track, error, message);
	  }
	}
