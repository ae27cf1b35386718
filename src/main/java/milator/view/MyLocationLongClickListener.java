/*
 * Long-press handler that shows a My-Location toast through HelloActivity and returns true to
 * consume the long click.
 */
package milator.view;

import android.view.View;

class MyLocationLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;

	MyLocationLongClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public boolean onLongClick(View v) {
		String msg = "My-Location";
		activity.showToast(msg);
		return true;
	}
}
