/*
 * Binds the controller to the map download service. On connect it stores the service in the
 * controller and reads controller.pendingAction: 0 starts a new download with the pending name and
 * region, and 1 reattaches to one already running. On disconnect it clears the controller's
 * service reference.
 */
package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.network.DownloadBinder;

class DownloadServiceConnection implements ServiceConnection {
	final MapDownloadController controller;
	
	DownloadServiceConnection( MapDownloadController controller) {
		this.controller = controller;
	}
    public void onServiceConnected(ComponentName className, IBinder binder) {
    	DownloadBinder b = (DownloadBinder) binder;
        controller.downloadService  =    b.getService();
        // Any other pendingAction value, such as the initial -1, only records the service.
        if (controller.pendingAction == 0) {
        	// Start a new download.
    	controller.showDownloadDialog(true);
        // The controller is registered as listener before startDownload, so status callbacks
        // raised when the download starts can reach it.
        controller.downloadService.setListener(controller);
        controller.downloadService.startDownload(controller.pendingName, controller.pendingRegion);
        }
        else if (controller.pendingAction == 1) {
        	// Reuse a current download.
       	controller.showDownloadDialog(true);
        	controller.downloadService.setListener(controller);
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        controller.downloadService = null;
    }
}
