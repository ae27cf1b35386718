/*
 * Sets up per-device state in static fields: a working directory, a device id and the display
 * density. prepare must run before getInstallDir, getDeviceId or getDensity return useful values.
 * Its steps run in a fixed order because the stored-id file lives inside the directory chosen
 * first. The device id is the first non-blank result from a stored file, the telephony id, the
 * secure android id, the system android id, or a newly generated id written to the stored file.
 */
package milator.tracks;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.UUID;

import milator.util.FileUtil;

public class DeviceInfo 
{
	private static String installDir = null;
	private static String deviceId = null;
	private static boolean initialized = false;
	/**
	 * Stays 1.0 until prepare has read the display metrics.
	 */
	private static float density = 1.0F;
	private static String folderName=  ".milator_";

	public static float getDensity()
	{
		return density;
	}
	
	public static String readTelephonyId(Context context)
	{
		String androidDeviceId = "";

		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(telephonyManager != null)
			{
				androidDeviceId = telephonyManager.getDeviceId();
			}

			if (androidDeviceId == null)
			{
				androidDeviceId = "";
			}
		}
		catch (Exception e)
		{
		}

		return androidDeviceId;
	}

	/**
	 * Does its work only until one call succeeds. A failed step returns false without setting
	 * initialized, so a later call redoes every step.
	 */
	public static boolean prepare(Activity context)
	{
		if (!initialized)
		{
			if (!prepareDirectory(context))
			{
				return false;
			}
			
			//parse the device id
			if (!resolveDeviceId(context))
			{
				return false;
			}
			if (!readDisplayDensity(context))
			{
				return false;
			}
			
			initialized = true;
			Log.i("Info Ski", "DeviceContext prepared successfully.");
		}

		return true;
	}

	private static boolean isBlank(String actual)
	{
		boolean status = true;
		
		if (actual != null)
		{
			// Null, empty, all-whitespace and "0" all count as blank, so a source that reports "0"
			// passes on to the next source.
			String temp = actual.trim();
			if (!temp.equals("") && !temp.equals("0"))
			{
				status = false;
			}
		}

		return status;
	}
	
	/**
	 * returns the secure android id, or an empty string if it is unavailable.
	 */
	public static String getAndroidId(Context context)
	{
		String androidDeviceId = "";

		try
		{
			androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (androidDeviceId == null)
			{
				androidDeviceId = "";
			}			
		}
		catch (Exception e)
		{
			// ignore
		}

		return androidDeviceId;
	}

	public static boolean isStorageMounted()
	{
		return (Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	private static boolean readDisplayDensity(Activity activity)
	{
		boolean status = false;
		
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
			// A density of zero or less, or above 100, is replaced with 1.6.
			if (density <= 0 || density > 100)
			{
				density = 1.6F;
			}
				
			status = true;
		}
		catch (Exception e)
		{
		}

		return status;
	}

	/**
	 * returns the android id from the system settings, or an empty string if it is unavailable.
	 */
	public static String getSettingsAndroidId(Context context)
	{
		String androidDeviceId = "";

		try
		{
			androidDeviceId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

			if (androidDeviceId == null)
			{
				androidDeviceId = "";
			}			
		}
		catch (Exception e)
		{
			// ignore
		}

		return androidDeviceId;
	}

	public static String getInstallDir()
	{
		return installDir;
	}
	
	public static String getDeviceId()
	{
		return deviceId;
	}
	
	private static boolean resolveDeviceId(Context context)
	{
		// Only createStoredId writes the file, so an id taken from telephony or settings is not
		// stored. It is looked up again from those sources the next time this method runs.
		deviceId = readStoredId();

		if (DeviceInfo.isBlank(deviceId))
		{
			deviceId = DeviceInfo.readTelephonyId(context);
			if (isBlank(deviceId))
			{
				deviceId = getAndroidId(context);
				if (isBlank(deviceId))
				{
					deviceId = getSettingsAndroidId(context);

					if (isBlank(deviceId))
					{
						// create a new unique id
						deviceId = createStoredId();
						if (isBlank(deviceId))
						{

							return false;
						}
					}
				}
			}
		}

		return true;
	}

	public final static String readStoredId()
	{
		String storedId = "";

		String filePath = storedIdFilePath();
		if (FileUtil.exists(filePath))
		{
			storedId = FileUtil.readText(filePath);
			// A null read deletes the file, so it is not read again.
			if(storedId == null)
			{
				storedId = "";
				try
				{
					FileUtil.deleteFile(filePath);
				}
				catch (Exception e)
				{
				}
			}
		}

		return storedId;
	}

	/**
	 * returns storedid file path
	 * @return
	 */
	private final static String storedIdFilePath()
	{
		// Returns "" while installDir is null, that is, before prepareDirectory succeeds.
		String path = "";
		
		if (installDir != null)
		{
			String fileName = ".bistidf";
			path = installDir;
			if (!path.endsWith("/"))
			{
				path += "/";
			}
			path += fileName;
		}

		return path;
	}
	
	private final static String createStoredId()
	{
		if (installDir == null)
		{
			return "";
		}

		String filePath = storedIdFilePath();

		try
		{
			// The id is a fixed prefix followed by a random UUID. If writing fails, the file is
			// deleted and "" is returned, which makes resolveDeviceId fail.
			String id = "bistllc_" + UUID.randomUUID().toString();
			FileUtil.writeText(filePath, id);
				
			return id;
		}
		catch (Exception e)
		{
			try
			{
				FileUtil.deleteFile(filePath);
			}
			catch (Exception e2)
			{
			}
		}
		return "";
	}
	
	/**
	 * Picks external storage when it is mounted, otherwise the app's internal files directory, and
	 * appends folderName; for example, a base of "/data" becomes "/data/.milator_/". If creating
	 * the external folder fails, it retries once on internal storage. A failure on internal
	 * storage has no fallback and leaves installDir null.
	 */
	private static boolean prepareDirectory(Context context)
	{
		boolean mounted = isStorageMounted();
		if (mounted)
		{
			installDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else
		{
			installDir = context.getFilesDir().getAbsolutePath();
		}
		if (!installDir.endsWith("/"))
		{
			installDir += "/";
		}
		installDir += DeviceInfo.folderName + "/";
		if (!FileUtil.createDirQuietly(installDir))
		{
			installDir = null;
			if (mounted)
			{
				// try the internal storage
				installDir = context.getFilesDir().getAbsolutePath();

				if (!installDir.endsWith("/"))
				{
					installDir += "/";
				}
				installDir += DeviceInfo.folderName + "/";
				
				if (!FileUtil.createDirQuietly(installDir))
				{
					installDir = null;
				}
			}
		}

		return (installDir != null);
	}

}
