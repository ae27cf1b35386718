/*
 * Handles a pick from an action list: it closes dialog 7, then, for a position inside
 * summary.actions, runs that action on the summary's stored selectedPosition.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class SeasonMapnameClickListener implements AdapterView.OnItemClickListener {
	final MapnamesForSeasonSummary summary;
	SeasonMapnameClickListener(MapnamesForSeasonSummary summary) {
		this.summary = summary;
	}

	@Override
	public void onItemClick(AdapterView list, View item, int position, long id)
	{
		try {
			// dismissDialog throws if dialog 7 was never shown; the exception is ignored, and an
			// out-of-range position only closes the dialog.
			summary.dismissDialog(7);
		} catch(Exception ex) {}
		if(position >= 0 && position < summary.actions.length)
		{
			summary.performAction(summary.selectedPosition, position);
		}
	}

}
