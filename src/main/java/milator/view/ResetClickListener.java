package milator.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	ResetClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	/**
	 * Runs the after-delete step for maps directly, without deleting anything first.
	 */
	public void onClick(View v) {
		panel.afterMapsDeleted();
	}
}
