package milator.tracker;

import android.location.Location;

/**
 * Callback receiving a simple GPS location fix.
 * 
 */
public interface LocationCallback {
	
	/**
	 * Receive a location fix.
	 * @param loc
	 * @param error non-null on error, including timeout.
	 */
	public void onLocation(Location loc, String error);
}
