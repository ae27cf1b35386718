/*
 * Click listener that hands day deletion to the panel; the panel decides which days count as
 * selected.
 */
package milator.view;

import android.view.View;

class DeleteDaysClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	DeleteDaysClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	/**
	 * Any click on the attached view deletes the selected days.
	 */
	public void onClick(View v) {
		panel.deleteSelectedDays();
	}
}
