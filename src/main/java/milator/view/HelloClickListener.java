package milator.view;

import android.view.View;

class HelloClickListener implements View.OnClickListener {
	final HelloActivity activity;

	HelloClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Every click toggles recording. The listener keeps no state of its own.
	 */
	public void onClick(View v) {
		activity.toggleRecording();
	}
}
