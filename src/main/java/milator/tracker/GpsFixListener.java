/*
 * Forwards GPS events to the owning GpsFixer: a non-null fix, a disabled provider or an
 * out-of-service status each ends in deliver, which reports at most once to the callback and then
 * stops updates and the timeout.
 */
package milator.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsFixListener implements LocationListener {
	
	final GpsFixer owner;
	
	GpsFixListener(GpsFixer owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null)
			owner.deliver(location, "");		
	}

	@Override
	public void onProviderDisabled(String provider) {
		owner.deliver(null, "GPS is disabled. Please enable GPS.");
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			
			}else if (status == LocationProvider.AVAILABLE) {
					// Do nothing.
			}else if (status == LocationProvider.OUT_OF_SERVICE) {
				// Once deliver runs, the callback is cleared, so later events reach nobody.
				owner.deliver(null, "GPS OUT_OF_SERVICE");
			}
	}

}
