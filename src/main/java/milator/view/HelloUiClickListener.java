package milator.view;

import android.view.View;

class HelloUiClickListener implements View.OnClickListener {
	final HelloActivity activity;

	HelloUiClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public void onClick(View v) {
		// The click is forwarded to the navigator, which must be set before the view can be
		// clicked.
		activity.navigator.zoomOutMap();
	}
}
