package milator.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * On success only the yes/no dialog is fetched; on failure the message goes to info dialog 1.
 */
class SettingsErrorCallback implements OptionsResultListener {
  final TrackViewFlipper panel;
  /**
   * Constructor.
   * @param panel The panel whose activity receives the result.
   */
  SettingsErrorCallback(TrackViewFlipper panel) {
    this.panel = panel;
  }
	  
  @Override
  public void notifyResult(View view, boolean error, String message) {
	  // On error the message is shown in the info dialog.
	  if (!error) {
		TrackNavigatorActivity activity = ((TrackNavigatorActivity)panel.getContext());
		activity.getYesNoDialog();
	  } else {
		TrackNavigatorActivity activity = ((TrackNavigatorActivity)panel.getContext());
		// The info dialog is filled with title and message before dialog 1 is shown.
		activity.showInfoDialog("Settings Error", message, (DialogInterface.OnClickListener) null);
		activity.showDialog(1);
	  }
  }
}
