/*
 * Dialog button listener that turns on the track-on-start user option. It closes dialog 8, sets
 * and saves the option, then shows help; any exception silently skips the remaining steps.
 */
package milator.view;

import android.content.DialogInterface;

import milator.tracks.UserOptions;

class  TrackOnStartClickListener implements  DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	
	TrackOnStartClickListener(HomeScreenActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		try {
		// The dialog is dismissed first. If that throws, the option is not saved and help is not
		// shown.
		activity.dismissDialog(8);
		UserOptions opt = UserOptions.getInstance();
		opt.setTrackOnStart(true);
		opt.save();
		activity.showHelp();
		}
		catch (Exception e) {
			
		}
	 	}
}
