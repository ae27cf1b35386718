/*
 * Carries the outcome of a finished delete as a mode, an error flag and a message, and when run
 * routes them to the panel's maps, days or tracks handler according to the mode. Being a Runnable,
 * the result can be run later on whichever thread receives it.
 */
package milator.view;

/** Passes the result of a delete operation to the matching panel handler. */
class DeleteResultRunnable implements Runnable {
	final TrackViewFlipper panel;
    final int mode;
    final boolean error;
    final String message;
    /**
     * Constructor.
     * @param panel The panel that receives the result.
     * @param mode 1 = maps, 2 = days, 3 = tracks.
     * @param error If true, the operation failed.
     * @param message The message associated with an error.
     */
    DeleteResultRunnable(TrackViewFlipper panel, int mode, boolean error, String message) {
	  this.panel = panel;
      this.mode = mode;
      this.error = error;
      this.message = message;
    }
    
    /**
     * Calls the handler that matches the mode.
     */
    public void run() {
    	// The mode is passed on unchanged; any mode other than 1, 2 or 3 reaches no handler.
    	switch (mode) {
          // Each handler still gets the mode, although only one mode can reach it; for example
          // mode 2 calls onDaysDeleted(2, error, message).
          case 1: panel.onMapsDeleted(mode, error, message); break;
          case 2: panel.onDaysDeleted(mode, error, message); break;
          case 3: panel.onTracksDeleted(mode, error, message); break;
          default: break;
    	}
      }
  }
