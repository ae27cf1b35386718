/*
 * Carries a catalog load result from the loader's thread so that onListLoaded runs on the UI
 * thread.
 */
package milator.view;

import java.util.Vector;

class MapListLoadedTask implements Runnable {
	final MapListController controller;
	boolean success;
	Vector items;
	String error;

	MapListLoadedTask(MapListController c, boolean success, Vector v, String e) {
		controller = c;
		this.success = success;
		this.items = v;
		this.error = e;
	}

	public void run() {
		controller.onListLoaded(success, items, error);
	}
}
