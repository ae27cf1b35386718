/*
 * Item long-click listener that forwards the waypoint list, view, position and id to the panel.
 * The parent is passed without a cast, so any AdapterView works here.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class WaypointLongClickListener implements AdapterView.OnItemLongClickListener {
  final TrackViewFlipper panel;
  WaypointLongClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }
  /**
   * Returns the panel's answer, which tells the list whether the long click was consumed.
   */
  public boolean onItemLongClick(AdapterView av, View v, int position, long id) {
    return panel.onWaypointLongClick(av, v, position, id);
  }
}
