package milator.tracker;

import android.os.Binder;

/**
 * Convenience Binder class for direct access to the service.
 *
 */
public class TrackBinder extends Binder {
	
	final TrackManager service;
	
	public TrackBinder(TrackManager service) {
		this.service = service;
	}
	
	/**
	 * Returns the service object itself, for clients in the same process.
	 */
	public TrackManager getService() {
		return service;
	}
}
