/*
 * Loads and refreshes the catalog list that the activity shows. loadList either shows the cached
 * catalog or reads the catalog file on a CatalogLoader thread. That result comes back through
 * onTracksLoaded and MapListLoadedTask to onListLoaded on the UI thread. refreshCatalog fetches
 * the catalog URL on a FetchQueue thread, and the RequestHandler callbacks fill catalogResult.
 * notifyRefreshDone then posts CatalogRefreshDoneTask, which reloads from the file or reports the
 * error text. refreshTask is non-null only from refreshCatalog until the done task or
 * cancelRefresh clears it.
 */
package milator.view;

import com.example.dungeons.Dungeons;

import java.util.Vector;

import milator.tracks.CatalogLoader;
import milator.tracks.ServerClient;
import milator.tracks.SessionStore;
import milator.tracks.TrackLoadListener;
import milator.util.FileUtil;
import milator.util.Refreshable;
import milator.network.FetchQueue;
import milator.network.RequestHandler;
import milator.network.RequestOptions;

public class MapListController implements TrackLoadListener, RequestHandler {

	Dungeons activity;

	private RequestOptions catalogResult = null;

	FetchQueue refreshTask = null;
	private Refreshable cancelListener = new MapListCancelListener(this);

	public MapListController(Dungeons activity) {
		this.activity = activity;
		this.catalogResult = null;
		refreshTask = null;
	}

	public final void loadList(boolean forceRefresh) {
		// A cached catalog is reused unless forceRefresh is set. With no cache and no catalog
		// file, only the empty view is shown; 0 matches View.VISIBLE.
		Vector keys = SessionStore.getInstance().getCatalog();
		if ((keys != null) && !forceRefresh) {
			activity.showItems(keys);
		} else {

			String catalogFile = ServerClient.getInstance()
					.getCatalogFilePath(activity);

			if (FileUtil.exists(catalogFile)) {
				activity.showLoadingDialog("Loading from disk.",
						"Please wait while we load the list of available items from file...");
				activity.showDialog(3);
				CatalogLoader loader = new CatalogLoader(catalogFile, this);
				new Thread(loader).start();
			} else {
				activity.setEmptyViewVisibility(0);
			}
		}
	}

	/**
	 * A successful load with a null vector only closes the dialog. A non-null one hides the empty
	 * view (8 matches View.GONE), caches the catalog in SessionStore and shows it.
	 */
	final void onListLoaded(boolean success, Vector v, String error) {
		try {
			activity.dismissDialog(3);
		} catch (Exception e) {

		}

		if (success) {
			if (v != null) {
				activity.setEmptyViewVisibility(8);
				SessionStore.getInstance().setCatalog(v);
				activity.showItems(v);
			}
		} else {
			activity.showInfoDialog("Error", error, null);
			activity.showDialog(1);
		}
	}

	// cancel any running map-list refresh tasks...
	final boolean cancelRefresh() {
		boolean pendingCancel = false;
		if (refreshTask != null) {
			refreshTask.refresh();
			refreshTask = null;
			pendingCancel = true;
		}

		try {
			activity.dismissDialog(0);
		} catch (Exception e) {

		}

		// True only when a refresh task was actually cancelled.
		return pendingCancel;
	}

	private void notifyRefreshDone() {
		CatalogRefreshDoneTask task = new CatalogRefreshDoneTask(this,
				catalogResult);
		activity.runOnUiThread(task);
	}

	public void onRequestsDone() {
		notifyRefreshDone();
	}

	public void onResponse(Object userData, String requestUrl,
			String requestPath, boolean success, String savePath) {
		// userData is cast to RequestOptions. In CatalogRefreshDoneTask, a true forceRefresh
		// reloads the list from the catalog file, while false shows userAgent as the error text.
		RequestOptions fr = (RequestOptions) userData;
		if (success) {
			fr.forceRefresh = false;
			fr.userAgent += savePath;
		} else {
			fr.forceRefresh = true;

			// write the received catalog to the local catalog file
			String catalogStatePath = ServerClient.getInstance()
					.getCatalogFilePath(this.activity);

			try {
				FileUtil.writeText(catalogStatePath, requestPath);
			} catch (Exception e) {
				fr.forceRefresh = false;
				fr.userAgent += "Error writing catalog file to disk: "
						+ e.toString() + "  +fileurl=" + catalogStatePath;
			}
		}
	}

	public void onTracksLoaded(boolean success, Vector v, String error) {
		MapListLoadedTask task = new MapListLoadedTask(this, success, v, error);
		activity.runOnUiThread(task);
	}

	public void refreshCatalog() {
		String catalogUrl = ServerClient.getInstance().fetchCatalog();
		activity.showTaskDialog("Refreshing catalog list.",
				"Please wait while we refresh the list of available items...",
				cancelListener);
		activity.showDialog(0);

		// reload tracks list
		refreshTask = new FetchQueue(this);
		// Set before the thread starts, because onData and the done task read it.
		catalogResult = new RequestOptions();
		refreshTask.addUrl(catalogResult, catalogUrl);

		new Thread(refreshTask).start();
	}

	public void onData(String serverCatalogResponse) {
		catalogResult.forceRefresh = false;
		catalogResult.userAgent += serverCatalogResponse;

		notifyRefreshDone();
	}

	public void showList() {
		activity.setEmptyViewVisibility(0);
	}
}
