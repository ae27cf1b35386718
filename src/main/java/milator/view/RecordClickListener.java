/*
 * Click listener for recording that calls the activity's toggleRecording, so whether recording
 * starts or stops is decided there.
 */
package milator.view;

import android.view.View;

class RecordClickListener implements View.OnClickListener {
	final HelloActivity activity;

	RecordClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Every click toggles recording. The listener keeps no state of its own.
	 */
	public void onClick(View v) {
		activity.toggleRecording();
	}
}
