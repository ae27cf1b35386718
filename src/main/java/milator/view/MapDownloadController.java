/*
 * Coordinates activation-key checks and map downloads for one dialog-hosting activity.
 * startMapDownload either stashes the request and asks for an activation key, or starts and binds
 * MapDownloadService. The connection callback then starts or reattaches the download and registers
 * this controller as the service listener. Status and result callbacks are posted to the UI thread
 * as DownloadStatusRunnable or ToastRunnable, which update dialogs and end the session through
 * stopDownload. Key checks run KeyActivator on a new thread and, on success, replay the stashed
 * request. Dialog ids used here are 0 for the task dialog, 1 for info, 2 for yes/no and 4 for the
 * key prompt.
 */
package milator.view;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import java.util.Vector;

import milator.network.KeyActivator;
import milator.network.MapDownloadService;
import milator.network.ResultListener;
import milator.network.StatusListener;
import milator.tracks.AppEdition;
import milator.tracks.SessionStore;
import milator.util.DownloadStatus;
import milator.util.Pair;
import milator.util.Refreshable;
import milator.util.SeasonDates;

/**
 * Map download coordinator. Is aware of ActivityWithBuiltInDialogs and binds
 * with the download service.
 *
 */
public class MapDownloadController implements ResultListener, StatusListener  {
	 //
	  // Key-Check data
	  //
	 
	  Pair mapDownloadTask = null;
	 
	  //
	  //Download data
	  //
	  String pendingName = ""; 
	  /**
	   * pendingName and pendingRegion are read by DownloadServiceConnection when pendingAction is
	   * 0, so they must be set before binding.
	   */
	  String pendingRegion = ""; 
	  private  String pendingRegionCode = "";
	  /**
	   * 0 starts a new download on connect and 1 reattaches to a running one; the value is -1
	   * until the first bind.
	   */
	  short pendingAction = -1; 
	  
	  // Download service state
	  //
	  MapDownloadService downloadService = null;
	  
	  /**
	   * A single connection instance is used so that unbindService receives the same object that
	   * bindService used.
	   */
	  private ServiceConnection serviceConnection = new DownloadServiceConnection(this);
	  /**
	   * Handed to the download task dialog; refreshing it cancels the download.
	   */
	  private Refreshable downloadListener = new DownloadDoneListener(this);
	  TextResultCallback messageSink =  new ErrorMessageSink(this);

	  /**
	   * Non-null while a key check is outstanding; cancelKeyVerify and onKeyVerified both clear
	   * it.
	   */
	  private KeyActivator keyVerifyTask  = null;
	  private Refreshable keyVerifyListener = new DownloadFailListener(this);
	  /**
	   * retryListener opens the map name screen and renewListener opens the Dungeons screen.
	   */
	  DialogInterface.OnClickListener retryListener = new MapnameClickListener(this);
	  DialogInterface.OnClickListener renewListener = new DungeonsClickListener(this);
	  
	  /** Handle to the client */
	  ActivityWithBuiltInDialogs activity;
	  
	  public MapDownloadController(ActivityWithBuiltInDialogs activity) {
		  this.activity = activity;
	  }
	  
	  /** 
	   * Show progress on the UI thread 
	   * @param txt if the message to show
	   * @param isError if this is an error
	   * @param isFinal if these the the final progress message.
	   * */
	  private void showProgress(String txt, boolean isError, boolean isFinal, int action) {
		  // Posted with runOnUiThread so the dialog updates happen on the UI thread, whatever
		  // thread reports the status.
		  Runnable r = new DownloadStatusRunnable(this, txt, isError, isFinal, action);
		  this.activity.runOnUiThread(r);
	  }
	  
	  void verifyActivationKey(String key) {
		  // A null or empty key only shows a toast; no dialog is shown and no task is started.
		  if ((key == null) || key.equals("")) {
			  Toast.makeText(activity, "Please enter a activation key and click Ok.", Toast.LENGTH_LONG).show();
		  } else {
			  activity.showTaskDialog("Verifying activation code.", "Please wait while we verify the activation code...", keyVerifyListener);
			  activity.showDialog(0);
			  SessionStore s = SessionStore.getInstance();
			  // The check runs on its own thread, with this controller as the listener for its
			  // outcome.
			  this.keyVerifyTask = new KeyActivator(s, key, this);
			  Thread t = new Thread(keyVerifyTask);
			  t.start();
		  }
	  }
	  
	  void startMapDownload(String userName, String passwd) {
	      // Cleared first so a stashed request is replayed at most once. The replay from
	      // onKeyVerified comes back through here and only stashes again if activation is still
	      // needed.
	      mapDownloadTask = null;
		  this.pendingRegionCode = passwd;
		  SessionStore ss = SessionStore.getInstance();
		  Vector entries = ss.getAllEntries();

		  int sz = (entries == null) ? 0 : entries.size();
		  // Activation is needed only when the session store holds no entries and
		  // AppEdition.isHdOrWebsite() is true.
		  boolean needsActivation = (sz == 0);
		  needsActivation = needsActivation && AppEdition.isHdOrWebsite();
		  
		  if (needsActivation) {
			  mapDownloadTask = new Pair(userName,passwd);
			  this.showActivationDialog();
		  }
		  else {
			  // Service connection expects the parameters as data members.
			  pendingName = userName;
			  pendingRegion = passwd;
			  // Started before binding so the service outlives the binding until stopDownload
			  // calls stopService.
			  Intent i = new Intent(activity, MapDownloadService.class);
				activity.startService(i);
				bindDownloadService((short) 0);
		  }
	  }	  
	  void showDownloadDialog(boolean isServiceBind) {
		  try {
		       activity.showTaskDialog("Downloading map", "Please wait while map is downloaded.....", downloadListener);
		       activity.showDialog(0);
		  } catch (Exception ex) {}
	  }
	  void cancelKeyVerify(boolean force) {
		  // Does nothing when no check is outstanding. Otherwise it refreshes the task, forgets
		  // it, and closes the task dialog and the key prompt dialog.
		  if (keyVerifyTask != null) {
		    keyVerifyTask.refresh();
			keyVerifyTask = null;
			try {
			     activity.dismissDialog(0);
			} catch (Exception ex) {}
			try {
			    activity.dismissDialog(4);
			} catch (Exception ex) {}
			// onStopDownload passes true and gets a toast; the fail listener passes false.
			if (force) {
				Toast.makeText(activity, "Key verify cancelled since activity paused by system.", Toast.LENGTH_LONG).show();  
			} 
		  }
	  }
	    private static String httpPrefixA = "xsaz_";
	    private static String httpPrefixB = "xnza_";
	    /**
	     * True when the code starts with either prefix; the result is passed to
	     * SeasonDates.isAfterSeasonEnd.
	     */
	    private static boolean isKnownPrefix(String str) {
	    	return str.startsWith(httpPrefixA) || str.startsWith(httpPrefixB);
	    }
	  /** Bind to the download service */
	  private void  bindDownloadService(short pendingAction) {
		  // Stored before binding because DownloadServiceConnection reads it when the connection
		  // arrives.
		  this.pendingAction = pendingAction;
		  Intent i = new Intent(activity, MapDownloadService.class); 
	        	    activity.bindService(i, serviceConnection, Service.BIND_AUTO_CREATE);
	  }
	  
	  void  stopDownload(boolean cancel) {
			// With cancel true the running service is asked to stop through refresh. With cancel
			// false the service's static status is reset, as after a finished download. Both paths
			// then unbind and stop the service.
			if (cancel) {
				 if (downloadService != null) {
			    	 downloadService.refresh();
			     }
		     } else {
			          MapDownloadService.resetStatus();
		     }
			unbindDownloadService();
		    Intent i = new Intent(activity, MapDownloadService.class);
		    activity.stopService(i);

	}

	  private void unbindDownloadService() {
		    // unbindService is called only while a service reference is held, and clearing the
		    // reference makes a second call a no-op.
		    if (downloadService != null) {
	        	activity.unbindService(serviceConnection);
	        	downloadService = null;
		    }
	}

	@Override
	public void onFinished() {
		// Final success update with action -1, which shows the info dialog with retryListener.
		showProgress("Download Successful.", false, true, -1);
	}

	@Override
	public void onError(String message, int action) {
		// Final error update; action 1 makes the outcome dialog offer Renew.
		showProgress(message, true, true, action);
	}

	public void confirmMapDownload(final String regionCode, final String displayName) {
		
		// After the season end, only the license-expired notice is shown and no download is
		// offered.
		if (SeasonDates.isAfterSeasonEnd(isKnownPrefix(regionCode))) {
			activity.showLicenseExpired((short) 0);
		}
		else {
			SessionStore s = SessionStore.getInstance(); 
		// The question changes when the session store already has this region's map.
		String question = s.hasMap(regionCode) ? "You already have map/data for " + displayName + ". Do you want to re-download?" :
		"This will download map/data for " + displayName + ". Continue?";
		String title = "Download " + displayName;
		
				// Yes calls startMapDownload with the region code and display name captured here.
				DialogInterface.OnClickListener listener = new RetryDownloadClickListener(this, regionCode, displayName);
		activity.showYesNoDialog(title, question, listener, null, "Yes", "No", true);
		activity.showDialog(2);
			}
	}
	
	@Override
	public void onResult(boolean flag, String message) {
		// Posted to the UI thread, where ToastRunnable calls onKeyVerified with the flag and
		// message.
		Runnable r = new ToastRunnable(this, flag, message);
		this.activity.runOnUiThread(r);
	}

	@Override
	public void onStatus(String msg) {
		// Non-final update, so only the loading dialog's text changes.
		showProgress(msg, false, false, -1);
	}

	
	/**
	 * Cancels any key check with a toast, detaches this listener so the service stops calling
	 * back, unbinds and closes every dialog. The service itself is not stopped here.
	 */
	public void onStopDownload() {
		this.cancelKeyVerify(true);
		if (downloadService != null) {
			downloadService.setListener(null);
			this.unbindDownloadService();
		}
		try {
		    activity.dismissAllDialogs();
		} catch (Exception ex) {}
		
	}

	public void onKeyVerified(boolean success, String message) {
		// Cleared first so a later cancelKeyVerify does nothing for this finished check.
		keyVerifyTask = null;
		try {
		     activity.dismissDialog(0);
		} catch (Exception ex) {}
		if (success) {
			try {
			   activity.dismissDialog(4);
			   
			} catch (Exception ex) {}
			// Replays the request stashed by startMapDownload when the key prompt was needed.
			if (mapDownloadTask != null) {
				this.startMapDownload((String) mapDownloadTask.first, (String) mapDownloadTask.second);
			}
		}
		// The message is shown as a toast on both success and failure.
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		
		
	}
	 
	public boolean checkDownloadStatus () {
		// Returns false only for status code 0; every other code, including unknown ones, returns
		// true.
		boolean prompt = true;
		// Check if download in progress, or failed/successful, and prompt user accordingly.
		DownloadStatus currentStatus = MapDownloadService.getStatus();
		short statusCode = currentStatus.getCode();
		switch (statusCode) {
		case 0:
			prompt = false;
			break;
		case 1:
			// A download is running, so this rebinds with action 1 to reattach the progress dialog
			// and the listener.
			this.bindDownloadService((short) 1);
			
			break;
			
		case 2:
		case 3:
			String title = "";
			String msg = "";
			
			
		    boolean isError = (statusCode == 3);
		    if (statusCode == 2) {
		    	title = "Download Successful.";
		    	msg = " Map downloaded successfully.";
		       
		    } else if (statusCode == 3){
		      msg = currentStatus.getMessage();
		      title = "Download failed.";
		    }
		    try {										
		    	// A successful result offers retryListener, while a failure gets no listener.
		    	DialogInterface.OnClickListener listener =  isError ? null : retryListener;
		    	activity.showInfoDialog(title, msg, listener);
		    	activity.showDialog(1);
		    }
		     catch (Exception ex) {}
		     // Reset after the dialog is shown, so the next check sees the reset status rather
		     // than this result.
		     MapDownloadService.resetStatus();
		     break;
		
		}
		
		return prompt;
	}
	    /**
	     * Shows key prompt dialog 4; the entered text goes through messageSink to
	     * verifyActivationKey.
	     */
	    public void showActivationDialog () {
	    	activity.showKeyInputPrompt("Activation key", "Please enter your activation key.", messageSink, null);
	    	activity.showDialog(4);
	    } 

}
