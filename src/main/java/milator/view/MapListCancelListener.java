/*
 * Cancel callback for the catalog refresh dialog; it calls cancelRefresh.
 */
package milator.view;

import milator.util.Refreshable;

class MapListCancelListener implements Refreshable {
	final MapListController controller;

	MapListCancelListener(MapListController c) {
		controller = c;
	}

	public void refresh() {
		controller.cancelRefresh();
	}
}
