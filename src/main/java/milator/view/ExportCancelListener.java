package milator.view;

import milator.util.Refreshable;

/**
 * Cancel callback for the export progress dialog; it stops the running export.
 */
class ExportCancelListener implements Refreshable {
	final TrackExportController controller;
	ExportCancelListener(TrackExportController c) {
		controller = c;
	}
	
	public void refresh() {
		controller.stopExport();
	}
}
