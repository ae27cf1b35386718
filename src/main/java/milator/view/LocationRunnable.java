/*
 * Delivers a location result to the panel when run: a found location goes with an empty message,
 * otherwise null goes with the stored message.
 */
package milator.view;

import android.location.Location;

class LocationRunnable implements Runnable {
	final TrackViewFlipper panel;
	final Location location;
	final String message;
	LocationRunnable(TrackViewFlipper panel, Location location, String message) {
		this.panel = panel;
		this.location = location;
		this.message = message;
	}
    public void run() {
    	if (location != null) {
    	panel.onLocationReceived(location, "");
    	} else {
    		panel.onLocationReceived(null, message);
    	}
        }
}
