/*
 * Any click on the attached view calls the screen's getListDialog.
 */
package milator.view;

import android.view.View;

class MapnameScreenSelectListener implements View.OnClickListener {
	final MapnameScreen screen;
	MapnameScreenSelectListener(MapnameScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v)
	{					
		screen.getListDialog();
	}
}
