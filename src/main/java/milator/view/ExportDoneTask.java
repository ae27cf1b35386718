/*
 * Posted to the UI thread when an export ends; it closes the progress dialog, shows the result and
 * stops the service.
 */
package milator.view;

class ExportDoneTask implements Runnable {
	final TrackExportController controller;
	final boolean failed;
	final String message;

	ExportDoneTask(TrackExportController c, boolean f, String m) {
		controller = c;
		failed = f;
		message = m;
	}

	public void run() {
		try {
			controller.activity
					.dismissDialog(0);
		} catch (Exception e) {

		}

		try {
			controller.activity
					.showInfoDialog(failed ? "Track Export Error"
							: "Track Export Done", message, null);
			controller.activity
					.showDialog(1);
		} catch (Exception e) {
		}

		// Sits outside the try blocks, so the service is stopped even when showing a dialog
		// failed.
		controller.stopExport();
	}
}
