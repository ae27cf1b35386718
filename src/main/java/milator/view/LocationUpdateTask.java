/*
 * Applies one GPS fix result on the UI thread. A non-null location moves the map's
 * current-location marker and redraws, and a null one shows the error text in info dialog 1;
 * either way the locating label is hidden.
 */
package milator.view;

import android.location.Location;
import android.view.View;

import milator.geo.GeoPoint;

class LocationUpdateTask implements Runnable
    {
    	final TrackerView owner;
    	final Location location;
    	final String errorMessage;
    	
    	LocationUpdateTask(TrackerView holder, Location loc, String errorMessage) {
    		this.owner = holder;
    		this.location = loc;
    		this.errorMessage = errorMessage;
    	}
    	
    	@Override
    	public void run() {
    		final Location loc = this.location;
    		if(loc != null) {
				GeoPoint point = new GeoPoint(loc.getLatitude(), loc.getLongitude());
				owner.mapView.setCurrentLocation(point);
	            owner.mapView.invalidate();
				}
				else
				{
					String errorMessage="MyLocation Failed: "+this.errorMessage;
					ActivityWithBuiltInDialogs navigator=(ActivityWithBuiltInDialogs)owner.getContext();
					navigator.showInfoDialog("GPS Error.",errorMessage, null);
	               	navigator.showDialog(1);
				}
				owner.locatingView.setVisibility(View.GONE);
				// Clearing tracker lets TrackerView.startTracking, which acts only while tracker
				// is null, start a new fix request.
				owner.tracker = null;
    	}
    }
