/*
 * Hands every long press on a row to summary.showActionMenu and returns its result, which tells
 * the list whether the press was consumed.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class SeasonMapnameLongClickListener implements AdapterView.OnItemLongClickListener {
	final MapnamesForSeasonSummary summary;
	SeasonMapnameLongClickListener(MapnamesForSeasonSummary summary) {
		this.summary = summary;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
	{
		return summary.showActionMenu(parent, v, position, id);
	}
}
