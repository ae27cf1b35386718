/*
 * Item-click listener for the waypoint list that forwards the parent list, the tapped view, its
 * position and its row id to the panel's onWaypointItemClick, which does all the handling.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Handles the event when a waypoint entry is tapped/clicked.
 */
class WaypointItemClickListener implements AdapterView.OnItemClickListener {
	final TrackViewFlipper panel;
	/**
	 * Constructor.
	 * @param panel The panel in which the event originates.
	 */
	WaypointItemClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The cast requires the listener to be attached to a ListView; any other AdapterView
		// throws ClassCastException.
		panel.onWaypointItemClick((ListView)parent, v, position, id);
	}
}
