/*
 * Dialog button handler that tries to close dialog 1, swallowing any exception, and then asks the
 * home activity to show its options.
 */
package milator.view;

import android.content.DialogInterface;

class HomeStartClickListener implements android.content.DialogInterface.OnClickListener {

	final HomeScreenActivity activity;


	HomeStartClickListener(HomeScreenActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
		activity.dismissDialog(1);
		}
		catch (Exception e) {
			
		}
		
		// Options follow even if dialog 1 could not be dismissed.
		activity.showOptions();
	 	}
}
