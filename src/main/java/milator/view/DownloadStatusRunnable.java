/*
 * Applies one download status update on the UI thread. A non-final update only rewrites the
 * loading dialog's message. A final update closes task dialog 0, shows the outcome in a new dialog
 * and ends the service session through stopDownload(false).
 */
package milator.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DownloadStatusRunnable implements Runnable {
	final MapDownloadController controller;

	public DownloadStatusRunnable(MapDownloadController controller,
			String message, boolean isError, boolean isFinal, int action) {
		this.controller = controller;
		this.message = message;
		this.isError = isError;
        this.isFinal = isFinal;
		this.action  = action;
	}
	
	private String message;
	private boolean isError;
	private boolean isFinal;
	private int action;
	public void run() {
		if (!isFinal) {
		    ProgressDialog pd =	(ProgressDialog) controller.activity.getLoadingDialog();
		    if (pd != null) {
		    	pd.setMessage(message);
		    }
		} else {
			try {
			    controller.activity.dismissDialog(0);
			} catch (Exception ex) { }
			String title = "Download Successful!!";
			if (isError) {
				title = "Download Failed!!";		
			}
			String msg = message;
			
			// Action 1 shows a Renew/Cancel yes/no dialog wired to renewListener. Any other action
			// shows an info dialog, which gets retryListener only on success and no listener on
			// error.
			if (action == 1) {
				
			    DialogInterface.OnClickListener listener = controller.renewListener;
			    controller.activity.showYesNoDialog(title, msg, listener, null, "Renew", "Cancel", true);
			    controller.activity.showDialog(2);
			} else {
		    DialogInterface.OnClickListener listener =  !isError ? controller.retryListener : null;
			controller.activity.showInfoDialog(title, msg,  listener);
			controller.activity.showDialog(1);
			}
			// Runs after the outcome dialog is shown; it resets the service's status, unbinds and
			// stops the service.
			controller.stopDownload(false);
		}
	}
}
