/*
 * Yes-button handler for download confirmation dialog 2. It closes the dialog, ignoring failures,
 * then calls startMapDownload with the region code and display name captured at construction.
 */
package milator.view;

import android.content.DialogInterface;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
	final MapDownloadController controller;

	public RetryDownloadClickListener(MapDownloadController controller, 
			String region,
			String displayName) {
		this.controller = controller;
		this.mapName = region;
		this.regionName = displayName;
	}

	private String mapName;
	private String regionName;
	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity.dismissDialog(2);
		}
		catch (Exception ex) {}
		
		controller.startMapDownload(mapName, regionName);
	}
}
