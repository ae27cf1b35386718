package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.network.LocalBinder;

class ExportServiceConnection implements ServiceConnection {

	final TrackExportController controller;

	ExportServiceConnection(TrackExportController c) {
		controller = c;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// called when we have successfully bound to the service
		// as a local service that runs in our process, we can directly
		// downcast the binder to the service class.
		controller.exportService = ((LocalBinder) service).getService();

		// Progress is shown before the export starts, and the listener is attached right after the
		// start call.
		if (controller.state == 0) {
			controller.showExportProgress(true);
			controller.exportService.startExport(controller.exportTask,
					controller.cancelled, controller.notifyOnDone);
			controller.exportService.setListener(controller);
		} else if (controller.state == 1) {
			controller.showExportProgress(true);
			controller.exportService.setListener(controller);
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		controller.exportService = null;
	}
}
