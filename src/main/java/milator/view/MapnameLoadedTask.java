/*
 * Runnable bundle of a map-list load result that, when run, calls the screen's onMapLoaded with
 * the stored refresh flag, list and query, in that order. It lets the result reach the screen on
 * whichever thread runs it.
 */
package milator.view;

import milator.util.TreeBase;

/**
 * Hands a finished map-list load, its refresh flag and its query back to the screen, to be run as
 * a Runnable.
 */
class MapnameLoadedTask implements Runnable {
	final MapnameDownloadScreen screen;
	
	boolean refresh;
	TreeBase mapList;
	String query;
	
	public MapnameLoadedTask(MapnameDownloadScreen screen, boolean refresh, TreeBase list, String query)
	{
		this.screen = screen;
		this.refresh = refresh;
		this.mapList = list;
		this.query = query;
	}


    @Override
    public void run() {
    	screen.onMapLoaded(this.refresh, this.mapList, this.query);
    }
}
