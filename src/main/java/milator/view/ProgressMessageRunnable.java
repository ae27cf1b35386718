package milator.view;

/** Refreshes the message in the progress dialog. */
class ProgressMessageRunnable implements Runnable {
    final TrackViewFlipper panel;
    final ActivityWithBuiltInDialogs dialogs;
    final String message;
    /** Constructor. 
     * @param panel The owning panel.
     * @param dialogs The parent activity.
     * @param message The message to be displayed.
     */
    ProgressMessageRunnable(TrackViewFlipper panel, ActivityWithBuiltInDialogs dialogs, String message) {
      this.panel = panel;
      this.dialogs = dialogs;
      this.message = message;
    }
    
    /** Updates the message to be displayed within the progress dialog.
     */
    public void run() {
      // The message is fixed at construction, so every run sets the same text on the cancel
      // dialog.
      dialogs.getCancelDialog().setMessage(message);
    }
  }
