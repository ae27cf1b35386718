package milator.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

import milator.util.Refreshable;

/**
 * Encapsulated way to get at a gps fix with a callback.
 * Carefull si assumed that it might be called on the Ui thread and therefore uses polling with a timeout.
 * Needs to be called first from the UI thread to be able to get the LOOPER of the UI thread.
 * 
 *
 */

public class GpsFixer implements Runnable, Refreshable {
	
	private static long minTimeMs = 1000;
	private static float minDistance = 1;
	
	
	/**
	 * Set once the fixer has been cancelled.
	 */
	private boolean done;
	
	/**
	 * Optional location client
	 */
	private LocationCallback callback;
	
	/**
	 * Active context location
	 */
	private Context context;
	
	/**
	 * TimerTask and Timer for time outs.
	 */
	private Timer timeoutTimer = null;
	/**
	 * 5 × 60 × 1000 = 300 000 ms wait for a live fix.
	 */
	private long timeoutMs = 5 * 60 * 1000;
	
	/**
	 * The location manager we use
	 */
	LocationManager locationManager = null;
	
	/**
	 * The location listener
	 */
	private LocationListener listener = new GpsFixListener(this);
	
	
	/**
	 * Timout with 5 mins waiting.
	 */
	private TimerTask timeoutTask = new GpsTimeoutTask(this);
	
	/**
	 * Create an instance.
	 * @param client
	 * @param ctx
	 */
	public GpsFixer(LocationCallback client, Context ctx) {
		this.callback = client;
		this.context = ctx;
		this.done = false;
	}
	
	/**
	 * Note: This may be called on the Ui_thread
	 * After this is called, the fixer needs a new instance.
	 */
	final void deliver(Location loc, String err) {
		// The callback fires at most once, because it is nulled afterwards. It is skipped entirely
		// after refresh(). Updates and the timeout stop in every case.
		if (!isDone() && callback != null)
			callback.onLocation(loc, err);
		cancelTimeout();
		callback = null;
	}
	
	
	/**
	 * Any failure to query the provider is reported as GPS disabled.
	 */
	public static boolean isGpsEnabled(Context ctx) {
		boolean isGps = false;
		try {
			LocationManager locationManager = 
				(LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch( Exception e) {
			isGps = false;
		}
		return isGps;
	}

	private boolean isDone() {
		return done;
	}
	
	/**
	 * Updates start before the timer so a fix can arrive before the timeout. The timeout task is a
	 * single field, so each instance can wait only once.
	 */
	private void startTimeout() {
		startUpdates();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(timeoutTask, timeoutMs);
	}
	
	final void cancelTimeout() {
		stopUpdates();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	/**
	 * The last known position is used only while the tracking service is running and locked.
	 * Otherwise a live fix is awaited for up to timeoutMs.
	 */
	private void tryLastKnown() {
		Location lastKnown = getLastKnownLocation();
		if (lastKnown != null) 
			deliver(lastKnown, "");
		else {
			startTimeout();
		}
	}
	
	public Location getLastKnownLocation() {
		Location loc = null;
		try {
			boolean running = TrackManager.isRunning();
			boolean locked = TrackManager.isLocked();
			if (!running || !locked)
				return null;
			else {
				LocationManager mgr =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				loc = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
		}
		return loc;
	}
	
	public void requestFix() {
		try {
			tryLastKnown();
		} catch (Exception e) {
			deliver(null, e.toString());
		}
	}
	
	void startUpdates() {
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTimeMs, minDistance, listener);
		} catch (RuntimeException e) {
			// Reaches requestFix, which hands the cause to the callback instead of waiting for
			// the timeout.
			throw e;
		}
	}

	@Override
	public void refresh() {
		// Marking the fixer done first stops any later delivery from reaching the callback.
		this.done = true;
		cancelTimeout();
	}
	
	public void stopUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(listener);
		locationManager = null;
	}

	@Override
	public void run() {
		requestFix();
	}
}
