/*
 * Long-click listener that shows the activity's record-button label as a toast. The null check
 * lets a long press that arrives before the button is set pass without a toast.
 */
package milator.view;

import android.view.View;

class RecordLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;

	RecordLongClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public boolean onLongClick(View v) {
		// Shows the record button's label as a toast. Returning true consumes the long press, so
		// no click follows it.
		if (activity.recordButton != null) {
		String s = activity.recordButton.getText().toString();
		activity.showToast(s);
		}
		return true;
	}
}
