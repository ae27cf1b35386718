/*
 * Runs on the UI thread after a map-list download attempt. It clears the screen's downloadTask and
 * closes progress dialog 0. It then reloads the list when the result's forceRefresh flag is set,
 * or else shows an error dialog with the result's userAgent text appended.
 */
package milator.view;

import milator.network.RequestOptions;

class MapnameRefreshTask implements Runnable {
	final MapnameDownloadScreen screen;
	
	RequestOptions result;
	
	public MapnameRefreshTask(MapnameDownloadScreen screen, RequestOptions result)
	{
		this.screen = screen;
		this.result = result;
	}


    @Override
    public void run() {
    	screen.downloadTask = null;
    	try {
    		// dismissDialog throws if dialog 0 was never shown, which is why the exception is
    		// ignored.
    		screen.dismissDialog(0);
    	} catch(Exception ex) {
    		// ignore not yet created
    	}
    	RequestOptions opt = this.result;
    	if(opt.forceRefresh) {
    		// reload
    		screen.loadMapList(true);
    	} else {
			String msg = "Error occured while refresing the map list.";
			msg = msg + opt.userAgent;
			screen.showInfoDialog("Error", msg, null);
			screen.showDialog(1);
    	}    	
    }
 }
