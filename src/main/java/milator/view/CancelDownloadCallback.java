/*
 * Bridges the Refreshable callback to the screen it was built with and holds that screen for its
 * whole lifetime.
 */
package milator.view;

import milator.util.Refreshable;

/**
 * A refresh request cancels the screen's map list download.
 */
class CancelDownloadCallback implements Refreshable {
 	final MapnameDownloadScreen screen;
 	
 	CancelDownloadCallback(MapnameDownloadScreen screen) {
 		this.screen = screen;
 	}

	@Override
	public void refresh() {
		screen.cancelDownload();
  	}
 }
