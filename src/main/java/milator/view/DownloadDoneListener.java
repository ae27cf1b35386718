/*
 * Refreshable callback that cancels the controller's download when refreshed: stopDownload(true)
 * tells the service to stop, then unbinds and stops it.
 */
package milator.view;

import milator.util.Refreshable;

class DownloadDoneListener implements Refreshable {
	final MapDownloadController controller;
	DownloadDoneListener(MapDownloadController controller) {
		this.controller = controller;
	}
	
	
	public void refresh() {
		controller.stopDownload(true);
	}
}
