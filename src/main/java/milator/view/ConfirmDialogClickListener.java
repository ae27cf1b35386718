package milator.view;

import android.content.DialogInterface;

/**
 * Dismisses the info dialog and shows the options.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final TrackViewFlipper panel;
    /**
     * Constructor.
     * @param panel The panel that shows the options.
     */
	ConfirmDialogClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
    public void onClick(DialogInterface dialog, int which) {
      TrackNavigatorActivity activity = (TrackNavigatorActivity)panel.getContext();
      // Dialog 1 is dismissed first and any failure is swallowed, so the options are always shown.
      try {
        activity.dismissDialog(1);
      } catch (Exception e) {}
      panel.showOptions();
    }
}
