package milator.view;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	SecondaryClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	/**
	 * Any click on the attached view deletes the selected days.
	 */
	public void onClick(View v) {
		panel.deleteSelectedDays();
	}
}
