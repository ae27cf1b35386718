/*
 * Any click on the attached view asks the download screen to refresh its map list.
 */
package milator.view;

import android.view.View;

class MapnameDownloadClickListener implements View.OnClickListener {
	
	final MapnameDownloadScreen screen;
	
	MapnameDownloadClickListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.refreshMapList();
	}
}
