/*
 * Click listener that hands each click to the activity's saveRecording; it keeps only the activity
 * reference.
 */
package milator.view;

import android.view.View;

class SaveRecordingClickListener implements View.OnClickListener {
	final HelloActivity activity;

	SaveRecordingClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public void onClick(View v) {
		// A click saves the current recording through the activity.
		activity.saveRecording();
	}
}
