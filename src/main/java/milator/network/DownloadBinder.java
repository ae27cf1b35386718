/*
 * Binder that lets clients that bind to the service reach the MapDownloadService it wraps.
 */
package milator.network;

import android.os.Binder;

public class DownloadBinder extends Binder {
    final MapDownloadService service; 
    public DownloadBinder(MapDownloadService service) {
	super(); 
	this.service = service; 
    }
    public MapDownloadService getService() {
	return service; 
    }
}
