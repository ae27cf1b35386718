/*
 * Forwards a tapped day-list entry, with its list, view, position and id, to the panel's
 * onDayItemClick, which does all the handling; the listener holds only the panel.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Handles the event when a day list entry is tapped/clicked.
 */
class DayItemClickListener implements AdapterView.OnItemClickListener {
  final TrackViewFlipper panel;

  DayItemClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    // The cast requires the parent to be a ListView; any other AdapterView throws
    // ClassCastException.
    panel.onDayItemClick((ListView)parent, v, position, id);
  }
}
