/*
 * Click handler for cancelling a day deletion; it hands control back to the panel's after-delete
 * step.
 */
package milator.view;

import android.view.View;

class CancelDaysDeleteClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	CancelDaysDeleteClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	/**
	 * Runs the after-delete step for days without deleting anything first.
	 */
	public void onClick(View v) {
		panel.afterDaysDeleted();
	}
}
