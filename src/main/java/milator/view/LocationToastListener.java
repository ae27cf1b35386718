/*
 * Shows short toasts on the given activity for location events: one for each non-null position
 * update and one for each of three provider status codes. Provider enable and disable events are
 * ignored.
 */
package milator.view;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

class LocationToastListener implements LocationListener {
  final TestActivity activity;
    
  LocationToastListener(TestActivity a) {
    activity = a;
  }

  public void onLocationChanged(Location location) {
    if (location != null) {
      Toast.makeText(activity, "Location changed", Toast.LENGTH_SHORT).show();
    }
  }
  
  public void onProviderDisabled(String provider) {
  }
  
  public void onProviderEnabled(String provider) {
  }
  
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // These three values are the ones Android's LocationProvider defines for AVAILABLE,
    // TEMPORARILY_UNAVAILABLE and OUT_OF_SERVICE, which the toast texts name; any other status
    // shows nothing.
    final int looksLikeThe3xLocationProviderClass_AVAILABLE = 2;
    final int looksLikeThe3xLocationProviderClass_TEMPORARILY_UNAVAILABLE = 1;
    final int looksLikeThe3xLocationProviderClass_OUT_OF_SERVICE = 0;
    
    if (status == looksLikeThe3xLocationProviderClass_AVAILABLE) {
      Toast.makeText(activity, "LocationProvider.AVAILABLE", Toast.LENGTH_SHORT).show();
    }
    else if (status == looksLikeThe3xLocationProviderClass_TEMPORARILY_UNAVAILABLE) {
      Toast.makeText(activity, "LocationProvider.TEMPORARILY_UNAVAILABLE", Toast.LENGTH_SHORT).show();
    }
    else if (status == looksLikeThe3xLocationProviderClass_OUT_OF_SERVICE) {
      Toast.makeText(activity, "LocationProvider.OUT_OF_SERVICE", Toast.LENGTH_SHORT).show();
    }
  }
}
