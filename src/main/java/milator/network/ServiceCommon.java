/*
 * Base Android service with helpers to hold a partial wake lock and a full Wi-Fi lock, and to
 * enter or leave the foreground through reflection. acquireLocks and releaseLocks handle both
 * locks as a pair. Neither lock is reference counted, so one release ends any number of acquires.
 * The foreground helpers only act after initForegroundMethods has found startForeground and
 * stopForeground. Otherwise they call an empty fallback.
 */
package milator.network;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ServiceCommon extends Service {

    private PowerManager.WakeLock wl = null;

    private String powerLockTag = "GpsSkiMaps_POWER";

    private WifiManager.WifiLock wifi = null;

    private String wifiLockTag = "GpsSkiMaps_WIFI";

    /**
     * Both are null until initForegroundMethods succeeds; while null, the foreground helpers do
     * nothing.
     */
    private Method mStartForeground;
    private Method mStopForeground;

    private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};

    private static final Class[] mStopForegroundSignature = new Class[] {
        Boolean.TYPE};

    /**
     * These argument arrays are reused on every reflective call rather than allocated each time.
     */
    private Object[] mStartForegroundArgs = new Object[2];

    private Object[] mStopForegroundArgs = new Object[1];

    private void setForegroundFallback(boolean foreground) {
        // No fallback is performed.
    }

    /**
     * The id is not used, and stopForeground is always passed true. Reflection failures are logged
     * and otherwise ignored.
     */
    protected void stopForegroundCompat(int id) {

        // If we have the new stopForeground API, then use it.
        if(mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            }
        } else { 
            // Fall back on the old API.
            setForegroundFallback(false);
        }
    }

    /**
     * Passes id and notification through the shared array. If the method was not found, the call
     * falls through to the fallback.
     */
    protected void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.w("ApiDemos", "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                Log.w("ApiDemos", "Unable to invoke startForeground", e);
            }

            return;
        }

        // Fall back on the old API.
        setForegroundFallback(true);
    }

    /**
     * Creates a fresh lock on each call. With reference counting off, a single release frees the
     * lock however many times acquire ran.
     */
    protected void acquireWakeLock() {
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

        wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, powerLockTag);
        wl.setReferenceCounted(false);
        wl.acquire();
    }

    /**
     * Setting wl to null after release makes a second call do nothing.
     */
    protected void releaseWakeLock() {
        if(wl != null)
        {
            wl.release();
            wl = null;
        }
    }

    /**
     * Full Wi-Fi mode lock, built the same way as the wake lock and also not reference counted.
     */
    protected void acquireWifiLock() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifi = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, wifiLockTag);
        wifi.setReferenceCounted(false);
        wifi.acquire();
    }

    protected void releaseWifiLock() {
        if(wifi != null)
        {
            wifi.release();
            wifi = null;
        }
    }

    protected void acquireLocks() {
        acquireWakeLock();
        acquireWifiLock();
    }

    protected void releaseLocks()
    {
        releaseWakeLock();
        releaseWifiLock();
    }

    /**
     * Looks the methods up on the runtime class. If either lookup fails, both are set to null, so
     * the two helpers fall back together.
     */
    protected void initForegroundMethods()
    {
        try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
    }
}
