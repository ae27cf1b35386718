package milator.view;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import milator.tracker.TrackManager;

/**
 * Asynchronously connects to the tracking service, and starts
 * and stops tracking.
 */
public class TrackServiceConnector {
	private String trackName;
	private String trackNote;
	private ServiceConnection connection = new TrackServiceConnection(this);
	TrackManager manager;
	/**
	 * -1 means nothing pending, 0 start tracking, 1 stop tracking; it is read once the connection
	 * comes up.
	 */
	int pendingAction;
	boolean bound;
	/**
	 * Set by stop() while the connection is still to come: it is released once the pending action
	 * has run.
	 */
	boolean released;
	private Context context;
	
	public TrackServiceConnector(Context context) {
		this.context = context;
	    trackName = null;
	    trackNote = null;
	    manager = null;
	    pendingAction = -1;
	    bound = false;
	}
	
	/**
	 * Requires manager to be non-null; tracking is stopped before unbinding because unbind clears
	 * manager.
	 */
	final void stopTracking() {
		manager.stopTracking();
	    unbind();
	    context.stopService(new Intent(context, TrackManager.class));
	}

	/**
	 * The region is set again before starting; any exception from starting is swallowed.
	 */
	final void startPending() {
	    try {
	      	TrackManager.setRegion(trackName, trackNote);
	      	manager.startTracking();
	    } catch (Exception ex) {
	    }
	  }
	/**
	 * Only unbinds while bound, also after the service disconnected, then clears the binding so a
	 * second call does nothing.
	 */
	private void unbind() {
	    if (bound) {
	    	context.unbindService(connection);
	      bound = false;
	      manager = null;
	    }
	  }


	/**
	  * If the tracking service is running, stops tracking, binding
	  * to the service first if needed. Else does nothing.
	  */
	public void start() {
        if (TrackManager.isRunning()) {
            if (manager != null) {
              stopTracking();
            } else {
              // Not yet bound, so stopping is deferred until onServiceConnected runs with action
              // 1.
              pendingAction = 1;
              context.bindService(new Intent(context, TrackManager.class), connection, Context.BIND_AUTO_CREATE);
            }
          }
	}

	/**
	  * Starts the tracking service and binds to it; tracking starts
	  * once the connection is established.
	  * @param region The track name.
	  * @param note The track note.
	  */
	public void startTracking(String region, String note) {
		trackName = region;
		trackNote = note;
		TrackManager.setRegion(trackName, trackNote);
		    	  
	    pendingAction = 0;
	    // Started before binding so the service keeps running after unbind; tracking itself begins
	    // in onServiceConnected.
	    context.startService(new Intent(context, TrackManager.class));
	    context.bindService(new Intent(context, TrackManager.class), connection, Context.BIND_AUTO_CREATE);
	}

	/**
	  * Unbinds from the tracking service if bound.
	  */
	public void stop() {
		released = !bound && pendingAction != -1;
		unbind();
	}

}
