/*
 * Item-click listener that passes a tapped map-list entry on to its owning panel's onMapItemClick;
 * the position and id arrive from the list unchanged, so the panel interprets them.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class MapItemClickListener implements AdapterView.OnItemClickListener {
  final TrackViewFlipper owner;
  
  MapItemClickListener(TrackViewFlipper v) {
    owner = v;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The cast requires this listener to be attached only to a ListView. Any other AdapterView
    // throws ClassCastException.
    owner.onMapItemClick((ListView)parent, view, position, id);
  }
}
