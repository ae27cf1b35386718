package milator.view;

import android.view.View;

/**
 * Forwards a left-arrow click to the handler currently stored on the controls, passing the left
 * button.
 */
class LeftArrowClickListener implements View.OnClickListener {

	final BidirIterControls controls;

	LeftArrowClickListener(BidirIterControls cntrls) {
		controls = cntrls;
	}

	public void onClick(View v) {
		if (controls.leftListener != null) {
			controls.leftListener.onArrowClick(controls.leftButton);
		}
	}
}
