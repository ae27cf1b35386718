/*
 * Handles the button of info dialog 1 that is set as retryListener. It dismisses that dialog,
 * ignoring failures, finishes the current activity and starts MapnameScreen.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;

class MapnameClickListener implements DialogInterface.OnClickListener {
	final MapDownloadController controller;

	MapnameClickListener(MapDownloadController controller) {
		this.controller = controller;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity.dismissDialog(1);
		} catch (Exception ex) {  }
		controller.activity.finish();
    	Intent i = new Intent(controller.activity, MapnameScreen.class);
    	controller.activity.startActivity(i);
                           }

	}
