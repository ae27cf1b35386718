/*
 * Runs the tapped entry of the panel's action list against the panel's selected waypoint, after
 * closing the list dialog.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

/** Handles the tap/click event when an action is selected from the list dialog. */
class ActionItemClickListener implements AdapterView.OnItemClickListener {
  final TrackViewFlipper panel;
  /**
   * Constructor
   * @param panel The panel in which the tap/click event originates.
   */
  ActionItemClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    try {
      // Dialog 7 may not be showing; any exception is swallowed so the action still runs.
      panel.host.dismissDialog(7);
    } catch (Exception e) {}
    // Positions outside actionItems are ignored.
    if (position >= 0 && position < panel.actionItems.length) {
      // The waypoint index is read from the panel at tap time, so the action applies to whichever
      // waypoint is selected at that moment.
      panel.onAction(panel.selectedWaypointIndex, position);
    }
  }
}
