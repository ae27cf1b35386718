/*
 * Turns the tracking service's GPS updates into track points and keeps the shared static locked
 * flag and the tracking notification in step with the provider's state. Each fix is appended while
 * holding a lock on currentTrack, the same object saveTrack locks before swapping it with the
 * pending track.
 */
package milator.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class SatelliteListener implements LocationListener {
	
	final TrackManager manager;
	
	SatelliteListener(TrackManager manager) {
		this.manager = manager;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		if (location != null) {
			// Only the first fix after an unlock shows the recording notice. GpsFixer's
			// getLastKnownLocation returns a location only while this flag and running are both
			// set.
			if (TrackManager.locked == false) {
				TrackManager.locked = true;
				manager.showNotification("Locked to Satellites", "REC", "Track recording in progress...");
			}
			synchronized (TrackManager.currentTrack) {
				TrackManager.currentTrack.addLocation(location);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		manager.showNotification("GPS Disabled", "GPS Disabled", "Please enable GPS for Tracking...");		
	}

	@Override
	public void onProviderEnabled(String provider) {
		manager.showNotification("GPS Enabled", "SCAN", "Scanning for GPS Signal...");		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == LocationProvider.AVAILABLE) {
			
			// LOCKED Notification
			TrackManager.locked = true;
			manager.showNotification("Locked to Satellites", "REC", "Track recording in progress...");
			
		} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
        	
			// UNLOCKED Notification
			TrackManager.locked = false;
			manager.showNotification("GPS Signal Lost", "SCAN", "Scanning for GPS Signal...");
		} else if (status == LocationProvider.OUT_OF_SERVICE) {
			// Out of service clears the lock but leaves the notification as it is.
			TrackManager.locked = false;
		}
			
	}

}
