package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.tracker.TrackBinder;

/**
 * Handles connection and disconnection for the tracking service.
 */
class TrackServiceConnection implements ServiceConnection {
	final TrackServiceConnector owner;
	/**
	   * Constructor.
	   * @param tracker The connector that will be notified of the service connection event.
	   */
	  TrackServiceConnection(TrackServiceConnector tracker) {
	    this.owner = tracker;
	  }
	
	@Override 
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Get the service from the binder and run the pending action, if any.
      owner.manager = ((TrackBinder)service).getService();
      owner.bound = true;
      if (owner.manager != null && owner.pendingAction != -1) {
        if (owner.pendingAction == 0) {
          owner.startPending();
        } else if (owner.pendingAction == 1) {
          owner.stopTracking();
        }
        // Reset after running so a later reconnect does not repeat the action.
        owner.pendingAction = -1;
      }
      if (owner.released) {
        owner.stop();
      }
    }
	
    @Override 
    public void onServiceDisconnected(ComponentName className) {
      owner.manager = null;
    }
}
