/*
 * Holds a computed DaySummaries, a status flag and a message, and delivers them unchanged to
 * summary.onSummaryDone when run.
 */
package milator.view;

import milator.analysis.DaySummaries;

class SeasonMapnamesTask implements Runnable 
{
	final MapnamesForSeasonSummary summary;
	final DaySummaries item;
	final boolean success;
	final String error;
	
	SeasonMapnamesTask
	(MapnamesForSeasonSummary summary, DaySummaries summaries,
			boolean error, String errMsg)
	{
		this.summary = summary;
		this.item = summaries;
		this.success = error;
		this.error = errMsg;
	}
	
	@Override
	public void run()
	{
		summary.onSummaryDone(item, success, error);
	}	
}
