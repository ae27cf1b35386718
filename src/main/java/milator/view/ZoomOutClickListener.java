/*
 * Click listener for a zoom-out control that reaches the map through the activity's navigator
 * field rather than through the activity itself.
 */
package milator.view;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final HelloActivity activity;

	ZoomOutClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public void onClick(View v) {
		// The click is forwarded to the navigator, which must be set before the view can be
		// clicked.
		activity.navigator.zoomOutMap();
	}
}
