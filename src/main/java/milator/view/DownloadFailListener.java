/*
 * Refreshable callback that abandons an outstanding activation-key check when refreshed, using
 * cancelKeyVerify(false) so no cancellation toast is shown.
 */
package milator.view;

import milator.util.Refreshable;

class DownloadFailListener implements Refreshable {
	final MapDownloadController controller;
	DownloadFailListener(MapDownloadController controller) {
		this.controller = controller;
	}
	
	
	public void refresh() {
		controller.cancelKeyVerify(false);
		

	}

}
