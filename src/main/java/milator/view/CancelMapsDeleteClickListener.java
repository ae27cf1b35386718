/*
 * Click handler for the cancel button of a map deletion, handing control straight back to the
 * panel that built it.
 */
package milator.view;

import android.view.View;

class CancelMapsDeleteClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	CancelMapsDeleteClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	/**
	 * Runs the after-delete step for maps directly, without deleting anything first.
	 */
	public void onClick(View v) {
		panel.afterMapsDeleted();
	}
}
