/*
 * Carries a search's error flag, message and results to TrackerView.displaySearchResult;
 * TrackerView posts it with runOnUiThread because the search finishes on a worker thread.
 */
package milator.view;

import milator.data.PointCollection;

class SearchResultTask implements Runnable
    {
    	final TrackerView owner;
    	private boolean errorOccured;
    	private String errorMessage;
    	private PointCollection results;
    	public SearchResultTask(TrackerView tv, boolean errorOccured, String errorMessage, PointCollection results)
    	{
    		this.owner = tv;
    		this.errorOccured=errorOccured;
    		this.errorMessage=errorMessage;
    		this.results=results;
    	}
    	
    	@Override
    	public void run()
    	{

    		this.owner.displaySearchResult(this.errorOccured, this.errorMessage,
    		                     this.results );
    	}
    }
