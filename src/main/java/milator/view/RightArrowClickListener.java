/*
 * Forwards a right-arrow click to the handler currently stored on the controls, passing the right
 * button.
 */
package milator.view;

import android.view.View;

class RightArrowClickListener implements View.OnClickListener {
	final BidirIterControls controls;

	RightArrowClickListener(BidirIterControls cntrls) {
		controls = cntrls;
	}

	public void onClick(View v) {
		if (controls.rightListener != null) {
			controls.rightListener.onArrowClick(controls.rightButton);
		}
	}

}
