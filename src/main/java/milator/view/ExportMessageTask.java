/*
 * Updates the text of the export progress dialog; it is posted by onProgress so that it runs on
 * the UI thread.
 */
package milator.view;

class ExportMessageTask implements Runnable {
	final TrackExportController controller;
	final String message;

	ExportMessageTask(TrackExportController c, String m) {
		controller = c;
		message = m;
	}

	public void run() {
		controller.activity.getLoadingDialog().setMessage(message);
	}
}
