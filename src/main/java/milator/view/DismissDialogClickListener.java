/*
 * Click handler that closes dialog 5 of the given dialog host, swallowing any exception from the
 * dismiss so the click itself never fails.
 */
package milator.view;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;

	DismissDialogClickListener(ActivityWithBuiltInDialogs dialogs) {
		this.dialogs = dialogs;
	}
	
	
	public void onClick(View v) {
		try {
			
		dialogs.dismissDialog(5);
		}
		
		catch (Exception e) {
			
		}
	}
}
