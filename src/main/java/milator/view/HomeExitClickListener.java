/*
 * Dialog button handler that closes dialog 8, ignoring any failure to do so, and then finishes the
 * home activity.
 */
package milator.view;

import android.content.DialogInterface;

class  HomeExitClickListener implements  DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	
	HomeExitClickListener(HomeScreenActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		try {
		activity.dismissDialog(8);
		}
		catch (Exception e) {
			
		}
		
		activity.finish();
		
	 	}
}
