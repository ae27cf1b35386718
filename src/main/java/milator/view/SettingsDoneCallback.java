package milator.view;

import android.view.View;

/**
 * The ok flag and message are ignored; any result only fetches the yes/no dialog.
 */
class SettingsDoneCallback implements OptionsResultListener {
  final TrackViewFlipper panel;
  /**
   * Constructor.
   * @param panel The panel whose activity receives the result.
   */
  SettingsDoneCallback(TrackViewFlipper panel) {
    this.panel = panel;
  }
	  
  @Override
  public void notifyResult(View view, boolean ok, String message) {
	TrackNavigatorActivity activity = ((TrackNavigatorActivity)panel.getContext());
	activity.getYesNoDialog();
  }
}
