/*
 * Relays child clicks in an expandable list to the panel, returning its boolean so the list knows
 * whether the click was handled.
 */
package milator.view;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final TrackViewFlipper panel;
	ChildClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
		      int groupPosition, int childPosition, long id) {
		return panel.onTrackChildClick(parent, v, groupPosition, childPosition, id);
	}
}
