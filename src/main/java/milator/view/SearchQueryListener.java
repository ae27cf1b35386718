/*
 * Passes the text entered in the search prompt straight to the owning TrackerView's search, which
 * rejects null or empty queries.
 */
package milator.view;

class SearchQueryListener implements TextResultCallback {
	
	final TrackerView owner;
	
	SearchQueryListener(TrackerView view) {
		this.owner = view;
	}
	
	@Override
	public void onTextEntered(String poiName)
	{
        owner.search(poiName);
	}

}
