package milator.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.Timer;

import milator.network.ServiceCommon;
import milator.tracks.AppEdition;
import milator.tracks.TrackFolder;
import milator.tracks.TrackStore;
import milator.view.DrawableIds;
import milator.view.HelloActivity;

/**
 * The service interface to the tracker component comprising GPS, Notifications, Tracks.
 */
public class TrackManager extends ServiceCommon {
	
	/**
	 * Set true by SatelliteListener on a fix or on AVAILABLE status, and false on create, start,
	 * stop or lost signal. GpsFixer only trusts the last known location while this is true and
	 * tracking is running.
	 */
	static boolean locked = false;

		
	private final IBinder binder = new TrackBinder(this);
	
	private static boolean running = false;
	
	private static boolean suspended = false; 
	
	/**
	 * Whether tracking is currently running.
	 */
	public static boolean isRunning() {
		return running;
	}
	
	/**
	 * Called from within to indicate that the foreground fallback has been enabled
	 * @param suspended
	 */
	public static void setForegroundFallback(boolean suspended) {
		TrackManager.suspended = suspended;
	}
	
	/**
	 * Reports false whenever tracking is stopped or no region is open, so a region left from an
	 * earlier session never counts as covered.
	 */
	public static boolean isCovered(TrackFolder subfolder) {
		if (region == null || !isRunning())
			return false;
		else
			return region.contains(subfolder);
	}
	
	/**
	 * Id 4 is shared with startForegroundCompat and both cancel calls, so each new status replaces
	 * the one notification rather than adding another.
	 */
	final void showNotification(String ticker, String title, String text) {
		Notification notification = buildNotification(ticker, title, text);
		// 4 is the id of the tracking notification
		notificationManager.notify(4, notification);
	}
		
	
	public static boolean isLocked() {
		return locked;
	}
	
	
	/**
	 * Key and name of the map region, passed along with the notification.
	 */
	private static String regionKey = null; 
	private static String regionName = null;
	/**
	 * Posts the tracking notifications.
	 */
	
	private NotificationManager notificationManager;

	
	/**
	 * The active track
	 */
	static Track currentTrack = null;
	private Track pendingTrack;
	
	/**
	 * Track store
	 */
	private TrackStore store;
	
	/**
	 * Current region in which the track is being recorded.
	 */
	private static TrackFolder region = null;
	
	/**
	 * Periodic Seconds Save Task
	 */
	private PeriodicSaveTask saveTask;
	
	/**
	 * Periodic save timer
	 */
	private Timer saveTimer;
	
	/**
	 * Background save interval
	 */
	private static int saveInterval = 15 * 60 * 1000;
	
	

	/**
	 * Controls GPS update rate
	 */
	private static long	gpsMinTime			= 1000;
	private static long gpsMinTimeSim		= 0;
	private static float gpsMinDistance = 1;
	private static float gpsMinDistanceSim	= 0;
	
	
	/**
	 * GPS update rate
	 */
	private static long getGpsMinTime() {
		// The HD edition asks for every update with no time or distance threshold. Otherwise
		// updates come at most once per 1000 ms and per 1 m of movement.
		return AppEdition.isHd() ? gpsMinTimeSim :  gpsMinTime;
	}
	
	private static float getGpsMinDistance() {
		return AppEdition.isHd() ? gpsMinDistanceSim : gpsMinDistance;
	}
	
	
	/**
	 * Work object is Android Location Manager
	 */
	private LocationManager locationManager;

	
	/**
	 * Called when tracking is to be started
	 */	
	public static void setRegion(String key, String name) {
		regionKey = key;
		regionName = name; 
	}
	
	
	/**
	 * On GPS Satellite Update
	 */
	private LocationListener locationListener = new SatelliteListener(this);
	
	
	/**
	 * Returns the track being recorded.
	 */
	public static Track getTrack() {
		return currentTrack;
	}
	
	
	/**
	 * when tracking, get this region.
	 */
	public static TrackFolder getRegion() {
		return (isRunning()) ? region : null;
	}
	
	/**
	 * The tap intent opens HelloActivity in "mm" mode with the region key and name current at
	 * build time.
	 */
	Notification buildNotification(String ticker, String summary, String text) {
		Notification notification = new Notification(DrawableIds.berryski_icon, ticker, System.currentTimeMillis());
        Intent trackerDialog = new Intent(this, HelloActivity.class);
        trackerDialog.putExtra("mode", "mm");
        trackerDialog.putExtra("key", regionKey);
        trackerDialog.putExtra("name", regionName);
        
        PendingIntent trackerPendingIntent = PendingIntent.getActivity(this, 0, trackerDialog, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, summary, text, trackerPendingIntent);
        return notification;
	}
	
	/**
	 * Save the current track data.
	 */
	public synchronized void saveTrack(boolean killed) {
		
		try {
			if (regionKey == null) {
				throw (new IOException("Resort name should be set before saving track."));
			}
			// The filled track moves to pendingTrack for saving while new fixes go to the spare
			// one. The new current track is marked in progress so clear() will not empty it.
			synchronized (currentTrack) {
				// swap the in-progress track..
				Track temp = pendingTrack;
				pendingTrack = currentTrack;
				currentTrack = temp;
				currentTrack.setInProgress(true);
			}
			// killed is true when called from stopTracking and false from the periodic task.
			store.saveTrackData(pendingTrack, regionKey, region, killed);
			// Clearing the saved track only works once it is no longer marked in progress.
			pendingTrack.setInProgress(false);
			pendingTrack.clear();
		} catch (Exception e) {
			showNotification("Track Not Saved", "Track Not Saved", e.getMessage());
		}
	}
	
	/**
	 * Start location updates and set up current receiver
	 */
	public void startTracking() throws TrackException {
		try {
			// Both key and name must be set through setRegion before starting.
			if (regionKey == null || regionName == null) {
				throw (new TrackException("Region name should be set before starting tracking."));
			}
						
			buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
			
			showNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
			 
			setRunning(true);
			
			// Resetting the lock makes the first fix after a start post the "Locked" notification
			// again.
			TrackManager.locked = false;
			
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					getGpsMinTime(), getGpsMinDistance(), locationListener);
			
			acquireWakeLock();
			
			// open up the proper store folder
			region = store.openFolder(regionKey, regionName);
			
			// A TimerTask cannot be scheduled again once its Timer is cancelled. stopTracking
			// nulls both fields, so each start gets a fresh task and timer.
			if (saveTask == null) {
				saveTask = new PeriodicSaveTask(this, this);
			}
			
			if (saveTimer == null) {
				saveTimer = new Timer();
				// The first save runs 15 min (900 000 ms) after start, then every 15 min.
				saveTimer.scheduleAtFixedRate(saveTask, saveInterval, saveInterval);
			}
		} catch (Exception e) {
			// A failed start leaves nothing running: no updates, wake lock or notification.
			stopTracking();
			throw new TrackException(e);
		}
		
	}
	
	public void stopTracking() {
		
		// Clearing running first makes getRegion and isCovered report nothing during teardown.
		setRunning(false);
		
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		
		if (saveTimer != null) {
			saveTimer.cancel();
			// The final save must run before region is nulled, because saveTrack passes region to
			// the store.
			saveTrack(true);
			
			saveTimer = null;
			saveTask = null;
		}
		
		region = null;
		
		locked = false;
		
		locationManager = null;
		
		releaseWakeLock();
		stopForegroundCompat(4);
		
		notificationManager.cancel(4);		
	}
	
	
	/**
	 * Called to set the tracking flag.
	 * @param r
	 */
	private static void setRunning(boolean r) {
		running = r;
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder ;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// initialize track to EMPTY>
		locked = false;
		// The live track is in progress from the start, so it cannot be cleared. pendingTrack is
		// the empty spare used by the swap in saveTrack.
		currentTrack = new Track();
		currentTrack.setInProgress(true);
		pendingTrack = new Track();
		
		region = null;
		
		store = TrackStore.getInstance();
		
		saveTask = null;
		saveTimer = null;
		
		locationManager = null;
		
		/**
		 * Instantiate the notification manager
		 */
		notificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		initForegroundMethods();
		
		startForegroundCompat(4, 
				buildNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal..."));
		
		showNotification("Scanning for Satellites", "SCAN", "Scanning for GPS Signal...");
		
		setForegroundFallback(true);
	}
	
	@Override
	public void onDestroy() {
			setForegroundFallback(false);
			// Stopping here also runs the final save, but only when tracking was active.
			if (isRunning())
				stopTracking();
					
			notificationManager.cancel(4);	
	}



}
