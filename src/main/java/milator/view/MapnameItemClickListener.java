/*
 * Forwards each row click to the download screen's onResortSelected, casting the AdapterView
 * parent to ListView, so it must be attached only to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class MapnameItemClickListener implements AdapterView.OnItemClickListener {
	
	final MapnameDownloadScreen screen;
	
	MapnameItemClickListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position,
			long id)
	{
		screen.onResortSelected((ListView)parent, v, position, id);
	}

}
