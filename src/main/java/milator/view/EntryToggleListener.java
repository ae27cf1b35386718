package milator.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import milator.util.Pair;

/**
 * Collapses or expands the list below a run entry when the entry is tapped.
 */
class EntryToggleListener implements View.OnClickListener {

	final SummaryPanel summaryPanel; 

	EntryToggleListener(SummaryPanel sp) {
		summaryPanel = sp; 
	}

	public void onClick(View v) {
		if (v instanceof RelativeLayout) {
			Object o = v.getTag();
			ImageView icon = (ImageView)v.findViewById(ViewIds.icon);
			// The tag, set by SummaryPanel.populate, is a Pair of a Boolean that says whether the
			// list is shown and the list view itself. The Boolean is flipped in place, so the next
			// tap reverses it.
			if (o != null) {
				Pair p = (Pair)o;
				Boolean visible = (Boolean)p.first;
				View list = (View)p.second;
				if (visible) {
					p.first = Boolean.FALSE;
					list.setVisibility(View.GONE);
					icon.setImageResource(DrawableIds.minimized);
				} else {
					p.first = Boolean.TRUE;
					list.setVisibility(View.VISIBLE);
					icon.setImageResource(DrawableIds.maximized);
				}
			}
		}
	}
}
