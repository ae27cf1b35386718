/*
 * Any click on the attached view calls the screen's getConfirmDialog.
 */
package milator.view;

import android.view.View;

class MapnameScreenActionListener implements View.OnClickListener {
	final MapnameScreen screen;
	MapnameScreenActionListener(MapnameScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v) {
		screen.getConfirmDialog();
	}
}
