/*
 * Runnable that stores an error flag and a message and, when run, reports them to the panel's
 * showLoadedTrack, so a finished track load can be delivered to the panel later.
 */
package milator.view;

/** Passes the result of an operation to the panel. */
class TrackLoadedRunnable implements Runnable {
  final TrackViewFlipper panel;
  boolean error;
  String message;

  /**
   * Constructor.
   * @param error If true, the operation failed.
   * @param message The message associated with the result.
   */
  TrackLoadedRunnable(TrackViewFlipper panel, boolean error, String message) {
	this.panel = panel;
    this.error = error;
    this.message = message;
  }
  public void run() {
    // Closes the loading dialog, then shows the error or the map with the loaded tracks.
    panel.showLoadedTrack(error, message);
  }
}
