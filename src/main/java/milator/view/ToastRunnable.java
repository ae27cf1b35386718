/*
 * Runnable posted to the UI thread by onResult. It passes the stored flag and message to
 * onKeyVerified, which treats the flag as success.
 */
package milator.view;

class ToastRunnable implements Runnable {
	final MapDownloadController controller;
	
	ToastRunnable(MapDownloadController controller, boolean isError, String message) {
		this.controller = controller;
		this.isError = isError;
		this.message = message;
	}
	
	private boolean isError;
	private String message;
	public void run() {
		controller.onKeyVerified(isError, message);	
	}
}
