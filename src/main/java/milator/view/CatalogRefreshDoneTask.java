/*
 * Runs on the UI thread when a catalog refresh ends, closing the progress dialog and then either
 * reloading the list or reporting an error.
 */
package milator.view;

import milator.network.RequestOptions;

class CatalogRefreshDoneTask implements Runnable {

	final MapListController controller;
	RequestOptions result;

	public CatalogRefreshDoneTask(MapListController fragment,
			RequestOptions result) {
		this.controller = fragment;
		this.result = result;
	}

	public void run() {
		// Cleared first so that a later cancelRefresh finds no pending task.
		controller.refreshTask = null;

		try {
			controller.activity.dismissDialog(0);
		} catch (Exception e2) {

		}

		if (result.forceRefresh) {

			controller.loadList(true);
		} else {
			String msg = "Error occured while refresing the map list."
					+ result.userAgent;
			controller.activity.showInfoDialog("Error", msg, null);

			controller.activity.showDialog(1);
		}
	}
}
