/*
 * Long-press handler that shows a View POIs toast through HelloActivity and returns true to
 * consume the long click.
 */
package milator.view;

import android.view.View;

class PoiLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;

	PoiLongClickListener(HelloActivity activity) {
		this.activity = activity;
	}
	
	
	public boolean onLongClick(View v) {
		String msg = "View POIs";
		
		activity.showToast(msg);
		return true;
	}
}
