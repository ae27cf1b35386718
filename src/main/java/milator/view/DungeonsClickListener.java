/*
 * Handles the Renew button of yes/no dialog 2. It dismisses that dialog, ignoring failures,
 * finishes the current activity and opens the Dungeons activity in its place.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.dungeons.Dungeons;

class DungeonsClickListener implements DialogInterface.OnClickListener {
	final MapDownloadController controller;

	DungeonsClickListener(MapDownloadController controller) {
		this.controller = controller;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity.dismissDialog(2);
		} catch (Exception ex) {  }
		controller.activity.finish();
    	Intent i = new Intent(controller.activity, Dungeons.class);
    	controller.activity.startActivity(i);
                           }

	}
