package milator.view;

import milator.util.Refreshable;

/**
 * A refresh request opens the screen's pick-choices dialog.
 */
class MapnameDownloadCallback implements Refreshable {
 	final MapnameDownloadScreen screen;
 	
 	MapnameDownloadCallback(MapnameDownloadScreen screen) {
 		this.screen = screen;
 	}

	@Override
	public void refresh() {
		screen.cancelDownload();
  	}
 }
