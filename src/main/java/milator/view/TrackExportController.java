/*
 * Runs track exports through TrackExportService, which is first started and then bound.
 * exportSelected and exportAll check the destination, either an export directory or a valid email.
 * startExport then stores the request and binds with state 0. On connect, ExportServiceConnection
 * shows progress, starts the export and registers this object as the StatusListener. Progress and
 * completion are posted to the UI thread, and completion or cancel ends in stopExport.
 * pollExportStatus lets a returning screen reattach to an export that is still running.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import milator.tracks.DeviceInfo;
import milator.tracks.ExportTask;
import milator.tracks.SessionStore;
import milator.tracks.StatusListener;
import milator.tracks.UserOptions;
import milator.util.DownloadStatus;
import milator.util.Refreshable;
import milator.util.UrlBuilder;
import milator.network.TrackExportService;

public class TrackExportController implements StatusListener {

	ActivityWithBuiltInDialogs activity;
	/**
	 * Read by ExportServiceConnection on connect: 0 starts the export, 1 only reattaches, and the
	 * initial -1 does neither.
	 */
	short state = -1;
	TrackExportService exportService = null;

	private ServiceConnection serviceConnection = new ExportServiceConnection(
			this);
	private Refreshable cancelListener = new ExportCancelListener(this);
	private DialogInterface.OnClickListener dialogListener;
	/**
	 * These three fields hold the request until the service connects, since binding is
	 * asynchronous.
	 */
	boolean cancelled = false;
	boolean notifyOnDone = true;
	ExportTask exportTask = null;

	public TrackExportController(ActivityWithBuiltInDialogs activity,
			DialogInterface.OnClickListener dialogListener) {
		this.activity = activity;
		this.dialogListener = dialogListener;
	}

	private void startExport(final ExportTask selected,
			final boolean exportCancelled, boolean notify) {
		cancelled = exportCancelled;
		notifyOnDone = notify;
		exportTask = selected;
		// Starting the service before binding keeps it running after this controller unbinds,
		// until stopService is called.
		this.activity.startService(new Intent(this.activity,
				TrackExportService.class));
		bindExportService((short) 0);
	}

	private void bindExportService(short newState) {
		// Set before bindService because the connection callback reads it.
		state = newState;
		this.activity.bindService(new Intent(this.activity,
				TrackExportService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Exports every track; the null task and the false notify flag reach the service's startExport
	 * unchanged.
	 */
	final void exportAll(boolean cancelled) {
		UserOptions opts = UserOptions.getInstance();

		if (opts.isExportFile()) {
			if (!prepareExportDir()) {
				return;
			}
		} else {
			if (!UrlBuilder.isValidEmail(opts.getEmail())) {
				this.activity
						.showInfoDialog(
								"Missing Email",
								"You need to set email address to export tracks. Please set email address in the next screen",
								this.dialogListener);
				this.activity.showDialog(1);
				return;
			}
		}

		startExport(null, cancelled, false);
	}

	final void showExportProgress(boolean isButtonDisabled) {
		try {
			this.activity.showTaskDialog("Track Export",
					"Exporting selected tracks.....", cancelListener);

			this.activity
					.showDialog(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns false after showing an error dialog when storage is not mounted or the export
	 * directory cannot be prepared. Otherwise it shows a toast with the directory and returns
	 * true.
	 */
	private boolean prepareExportDir() {
		boolean isOk = false;
		UserOptions opts = UserOptions.getInstance();

		if (!DeviceInfo.isStorageMounted()) {
			this.activity.showInfoDialog("SDCard not found!!",
					"This device does not have SDCard.", null);
			this.activity.showDialog(1);
			return isOk;
		}

		String exportDir = null;

		try {
			exportDir = opts.requireExportDirectory();
		} catch (Exception e) {
			this.activity
					.showInfoDialog("Error preparing export directory!!",
							e.toString(), null);
			this.activity.showDialog(1);
			return isOk;

		}

		String msg = "Selected tracks will be exported to file in directory. "
				+ exportDir;

		Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();

		isOk = true;
		return isOk;
	}

	/**
	 * exportService is set only in onServiceConnected, so this unbinds only after a connection has
	 * arrived. Clearing the field prevents a second unbind.
	 */
	private void unbindExportService() {
		if (exportService != null) {
			this.activity.unbindService(serviceConnection);
			exportService = null;
		}
	}

	/**
	 * Calls refresh on the service, then unbinds, then stops the service; it is reached from
	 * ExportDoneTask and from the progress dialog's cancel.
	 */
	final void stopExport() {
		if (exportService != null) {
			exportService.refresh();
		}

		unbindExportService();
		this.activity
				.stopService(new Intent(this.activity, TrackExportService.class));
	}

	/**
	 * Detaches from a running export without stopping it. The listener is cleared so the service
	 * no longer calls back here, and each dialog is discarded in its own try so that one failure
	 * does not skip the rest.
	 */
	public void cancelExport() {
		if (exportService != null) {
			exportService.setListener(null);
			unbindExportService();
		}

		try {
			this.activity.discardDialog(1);
		} catch (Exception e) {

		}

		try {
			this.activity
					.discardDialog(0);
		} catch (Exception e) {

		}

		try {
			this.activity
					.discardDialog(2);
		} catch (Exception e) {

		}
	}

	/**
	 * runOnUiThread makes the dialog update run on the UI thread, whatever thread calls this.
	 */
	public void onProgress(String message) {
		this.activity.runOnUiThread(new ExportMessageTask(this, message));
	}

	/**
	 * Unlike exportAll, this passes notify as true; a null selection only prompts the user.
	 */
	public void exportSelected(ExportTask selected, boolean cancelled) {
		if (selected != null) {
			UserOptions opts = UserOptions.getInstance();
			if (opts.isExportFile()) {
				if (!prepareExportDir()) {
					return;
				}
			} else {
				if (!UrlBuilder.isValidEmail(opts.getEmail())) {
					this.activity
							.showInfoDialog(
									"Missing Email",
									"You need to set email address to export tracks. Please set email address in the next screen",
									this.dialogListener);
					this.activity
							.showDialog(1);
					return;
				}
			}

			startExport(selected, cancelled, true);

		} else {
			this.activity.showInfoDialog("Select Tracks",
					"Please select tracks to export.", null);
			this.activity.showDialog(1);
		}
	}

	public void confirmExportAll(boolean cancelled) {
		// With no tracks, a toast is shown instead of the confirmation dialog.
		boolean exportAll = (SessionStore.getInstance().getTrackCount() > 0);

		if (exportAll) {
			ExportAllConfirmListener listener = new ExportAllConfirmListener(
					this, cancelled);
			this.activity.showYesNoDialog("Export all tracks",
					"This will export all tracks on the device. Continue?",
					listener, null, "Yes", "No", false);
			this.activity
					.showDialog(2);
		} else {
			Toast.makeText(this.activity,
					"You do not have any tracks to export.",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onComplete(boolean error, String message) {
		this.activity.runOnUiThread(new ExportDoneTask(this, error, message));
	}

	/**
	 * isDownloading starts true and only code 0 clears it. Code 1 rebinds with state 1, and codes
	 * 2 and 3 show the result in an info dialog and then call resetStatus.
	 */
	public boolean pollExportStatus() {
		boolean isDownloading = true;
		DownloadStatus status = TrackExportService.getStatus();

		switch (status.getCode()) {
		case 0: {
			isDownloading = false;
			break;
		}
		case 1: {
			// bind to service
			bindExportService((short) 1);
			break;
		}
		case 2:
		case 3: {

			String title = "";
			String message = "";
			if (status.getCode() == 2) {
				title = "Track Export Done";
				message = status.getMessage();
			} else if (status.getCode() == 3) {
				title = "Track Export Error";
				message = status.getMessage();
			}

			try {
				activity.showInfoDialog(title, message, null);
				activity.showDialog(1);
			} catch (Exception e) {
			}

			TrackExportService.resetStatus();
			break;
		}
		}

		return isDownloading;

	}

}
