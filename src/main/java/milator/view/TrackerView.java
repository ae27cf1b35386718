/*
 * Loads a named map from the SessionStore into the ZoomHandler, runs POI searches on a background
 * thread, requests GPS fixes and toggles the overlay views. onSearchComplete and onLocation only
 * build a Runnable and post it with runOnUiThread; the posted tasks then touch the views. The
 * tracker field guards against overlapping fix requests and is shared with LocationUpdateTask.
 * stopTracking returns the map to its plain state. The hosting context must be an
 * ActivityWithBuiltInDialogs, and it must be a TrackNavigatorActivity when search results are
 * displayed.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import milator.chart.DrawState;
import milator.chart.TileProvider;
import milator.data.CacheManager;
import milator.data.PointCollection;
import milator.data.SearchListener;
import milator.data.SearchTask;
import milator.tracker.GpsFixer;
import milator.tracker.LocationCallback;
import milator.tracks.SessionStore;

/**
 * Map screen that stacks a ZoomHandler, zoom buttons, a top strip and a locating label. The strip
 * holds the distance text, waypoint help and prev/next buttons. Search results and GPS fixes
 * arrive on worker threads and are posted to the UI thread before any view is touched.
 */
public class TrackerView
extends RelativeLayout
  implements SearchListener, LocationCallback
{
	/**
	 * Package-private so LocationUpdateTask can hide it once a fix result arrives.
	 */
	TextView locatingView;
	/**
	 * Also reached directly by the arrow handlers and by LocationUpdateTask.
	 */
	ZoomHandler mapView = null;	
	String mapName = null;
	private TextView distanceText;
	
	private LinearLayout controlsView;
	private BidirIterControls buttonPanel;
	private TextView waypointHelpView;

	/**
	 * Non-null only while a fix request is pending; LocationUpdateTask and stopTracking set it
	 * back to null.
	 */
	GpsFixer tracker = null;
	/**
	 * These handlers step through POIs rather than zoom: the in handler selects the previous POI
	 * and the out handler the next, and both refresh arrow visibility.
	 */
	private ArrowClickHandler zoomInListener = new TrackerZoomInListener(this);
	private ArrowClickHandler zoomOutListener = new TrackerZoomOutListener(this);
	/**
	 * Given to the search prompt, so the entered text comes back to search.
	 */
	TextResultCallback searchListener = new SearchQueryListener(this);
	
	private static String locatingMessage = "LOCATING...";
	private static String noSignalMessage = "NO SIGNAL...";
	private static String foundMessage = "FOUND YOU!!";
	
	TrackerView(Context ctx, String mapName) {
		super(ctx);
		
		this.mapName = mapName;
		// create map view
		ZoomHandler view = new ZoomHandler(ctx);
		// Ids 1 and 2 give the map and the zoom controls distinct ids within this layout.
		view.setId(1);
		this.mapView = view;
		addView(this.mapView,new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
		
		// create zoom controls
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		  LayoutParams.WRAP_CONTENT);
		// position this at the bottom center
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ZoomControls zoom = new ZoomControls(ctx);
        zoom.setId(2); 
        // The platform zoom buttons drive mapView directly; the listener built with true is
        // attached to the zoom-in button.
        ZoomClickListener zoomOut = new ZoomClickListener(false, this.mapView);
        ZoomClickListener zoomIn = new ZoomClickListener(true, this.mapView);
        zoom.setOnZoomInClickListener(zoomIn);
        zoom.setOnZoomOutClickListener(zoomOut);
        addView(zoom, lp);
		
		// The overlays are added after the map, so they draw above it; loadMap runs last because
		// it needs mapView, and mapName is already set.
		inflateViews(ctx);
		this.loadMap(this.mapName);
	}
	
	private void inflateViews(Context ctx)
	{
		LayoutInflater factory = (LayoutInflater)ctx.
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The top holder sits at the top center and receives, in order, the distance text, the
		// waypoint help and the arrow panel; all three start hidden.
		LinearLayout ll= (LinearLayout)factory.inflate(LayoutIds.top_holder_in_mapview,null);
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			  LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(ll,lp);
		
        TextView distTxt=(TextView)factory.
                inflate(LayoutIds.dist_bearing,null);
        this.distanceText=distTxt;
        this.distanceText.setVisibility(View.GONE);
        ll.addView(distanceText);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		  LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
        // The locating label is a direct child pinned to the right edge, not part of the top
        // holder.
        this.locatingView=(TextView)factory.inflate(LayoutIds.map_locating,null);
        this.locatingView.setVisibility(View.GONE);
        this.addView(this.locatingView,lp);
		
		TextView helpView =(TextView)factory.inflate(LayoutIds.waypoint_help,null);
        this.waypointHelpView = helpView;
        this.waypointHelpView.setVisibility(View.GONE);
        ll.addView(this.waypointHelpView);

		BidirIterControls controls = new BidirIterControls(ctx);
        this.buttonPanel = controls;
        // The panel's layout is what gets added to the holder, while its visibility is set through
        // the BidirIterControls wrapper.
        this.controlsView = controls.getLayout();
        this.buttonPanel.setVisibility(View.GONE);
        // set the listeners
        this.buttonPanel.setRightListener(this.zoomOutListener);
        this.buttonPanel.setLeftListener(this.zoomInListener);
        ll.addView(this.controlsView);
        
	}
	
	final void search(String poiName)
	{	
		ActivityWithBuiltInDialogs nav = (ActivityWithBuiltInDialogs)getContext();

		// A null or empty query shows info dialog 1 and starts no search.
		if(poiName == null || poiName.equals(""))
		{
			// show error dialog
			nav.showInfoDialog("Empty Query.","Please enter a valid feature name to search.", null);
			nav.showDialog(1);
		}
		else
		{
			String viewName = mapView.getViewName();
			
			// The task runs on a new thread and is also handed to progress dialog 0, which
			// displaySearchResult later dismisses.
			SearchTask task = new SearchTask(this, this.mapName, viewName, poiName, 0);
            nav.showTaskDialog("Searching POIs","Searching for "+poiName+"...",task);
            nav.showDialog(0);
			Thread th = new Thread(task);
			th.start();				
		}			
	}
	
    @Override
    public void onSearchComplete(boolean errorOccured, String errorMessage, PointCollection results)
    {
    	// Runs on the search thread: the map's minimum zoom is applied to successful results
    	// before the task is posted, and no view is touched here.
    	if(!errorOccured && results != null)
    	{    		
    		// apply default zoom
    		CacheManager.applyZoom(results, this.mapView.getMapViewParams().getMinZoom());
    	}
        final SearchResultTask resultTask=new SearchResultTask(this,errorOccured,errorMessage,results);
        ActivityWithBuiltInDialogs navigator=(ActivityWithBuiltInDialogs)this.getContext();
		navigator.runOnUiThread(resultTask); 
    }
    
    final void displaySearchResult(boolean errorOccured, String errorMessage, 
     		    		                     PointCollection results)
     	{
    			// Requires TrackNavigatorActivity rather than the broader dialog activity, because
    			// it uses that activity's navigator flipper.
    			TrackNavigatorActivity navigator = (TrackNavigatorActivity)this.getContext();
    			
    			try
    			{
    				// Closes the search progress dialog; dismissDialog throws if it was never
    				// shown, so the exception is ignored.
    				navigator.dismissDialog(0);
    			}
    			catch(Exception ex)
    			{
    				// ignore not yet created
     			}	    			
    			
    			if(errorOccured)
    			{
    				// there is an error
    				// show error dialog
    				String errorInfo="Search error: "+errorMessage;
    				navigator.showInfoDialog("Search Error.",errorInfo, null);
    				navigator.showDialog(1);
    			}
    			else if(results!=null)
    			{
    				int pointCnt=results.size();
    				// Only a non-empty result turns on search view mode and loads the points into
    				// the POI draw info; an empty result still opens the waypoint list.
    				if(pointCnt>0)
    				{
    					this.mapView.setSearchViewMode(true);
	    				// add it to the view
                        this.mapView.getPoiDrawInfo().setupSegment(results,-1,(short) 2);
    				}
    				// show POI list
    				try
	    			{
	    				// Also closes the search prompt, dialog 4, in case it is still shown.
	    				navigator.dismissDialog(4);
	    			}
	    			catch(Exception ex)
	    			{
	    				// ignore not yet created
	    			}	    			
	    			TrackViewFlipper flipper=navigator.navigator;
	    			
	    			DrawState draw = this.mapView.getMapDrawContext();
	    			View view = flipper.showWaypointList(mapView.getPoiDrawInfo(),draw,
			    			                 false);
	    			
	    			// When set, the list view's tag is the flipper index to switch to; without a
	    			// tag the flipper stays on its current view.
	    			Object tag=view.getTag();
	    			if(tag!=null)
	    			{
	    				int index=(Integer)tag;
	    				flipper.showView(index);
	    			}

    			}
    	    }

	final void updateButtons()
	{
		BidirIterControls buttonPanel = this.buttonPanel;
		// Each arrow is shown only when mapView can move the selection that way; for example, at
		// the first POI only the right arrow remains.
		if(!mapView.canSelectPrev()) {			
			buttonPanel.setLeftVisible(false);
		} else {
			buttonPanel.setLeftVisible(true);
		}
		if(!mapView.canSelectNext()) {			
			buttonPanel.setRightVisible(false);
		} else {
			buttonPanel.setRightVisible(true);
		}		
	}
	
	private void hideDistanceInfo()
	{
		distanceText.setVisibility(View.GONE);
	}
		
	public void startTracking() {
		// A call made while a fix is pending does nothing, so at most one GpsFixer is active at a
		// time.
		if(this.tracker == null) {
			locatingView.setVisibility(View.VISIBLE);
			locatingView.setText(locatingMessage);
			GpsFixer tracker = new GpsFixer(this,getContext());
			this.tracker = tracker;
			tracker.requestFix();			
		}
	}
	
	/**
	 * May be called off the UI thread, so all view updates are deferred to LocationUpdateTask.
	 */
	@Override
	public void onLocation(Location location, String errorMessage) {
		// update position
		LocationUpdateTask task = 
		  new LocationUpdateTask(this, location,
		    errorMessage);
		((Activity)this.getContext()).runOnUiThread(task);		
	}

	void loadMap(String mapName) {
		SessionStore store = SessionStore.getInstance();
		
		// The map entry's first element is the track key later passed to setViewKey; getMapEntry
		// must return an entry for mapName.
		String track = (String)store.getMapEntry(mapName).first;
		// State from the previous map is reset before setupMap installs the new resort info and
		// tile provider.
		this.mapView.resetState();
		
		// read the map info
		Context ctx = this.getContext();
		ResortInfo info = store.getResortInfo(mapName);
		// Tiles are read from this map's directory in the store.
		String home = store.getMapDir(mapName, null, false);
		TileProvider provider = new TileProvider(ctx, mapName);
		provider.setBasePath(home);
		
		this.mapView.setupMap(info, provider);
		this.mapView.setViewKey(mapName,track);
		this.mapName = mapName;
	}
	
	public void stopTracking() {
		// The map resumes before anything is cleared; every overlay is then cleared or hidden, and
		// a single invalidate redraws the plain map.
		this.mapView.resume();
		if(this.tracker != null) {
			tracker.stopUpdates();
			locatingView.setVisibility(View.GONE);
			this.tracker = null;
		}
		this.mapView.setCurrentLocation(null);		
		this.mapView.clearWaypoints();
		this.mapView.clearPois();
		this.mapView.clearSelection();
		this.mapView.hideOverlay();
		this.hideControls();
		// hideWaypointHelp also turns off POI tapping on the map.
		this.hideWaypointHelp();
		this.hideDistanceInfo();
		
		// repaint
		this.mapView.invalidate();
	}
	
	public void showWaypointHelp() {
		this.mapView.enablePoiTap();
		this.waypointHelpView.setVisibility(View.VISIBLE);
	}
	
	public void hideWaypointHelp() {
		this.mapView.clearPoiTap();		
		this.waypointHelpView.setVisibility(View.GONE);
	}
	
	public void showControls() {
		this.buttonPanel.setVisibility(View.VISIBLE);
		updateButtons();
	}

	public void hideControls() {
		this.buttonPanel.setVisibility(View.GONE);
	}

	public void dimDistanceInfo()
	{
		this.mapView.showOverlay();
		// INVISIBLE keeps the distance text's space in the top strip, unlike the GONE used by
		// hideDistanceInfo, while the map overlay is shown.
		this.distanceText.setVisibility(View.INVISIBLE);
	}

	public void showSearchDialog() {
		// The current selection is cleared before the prompt; the entered text goes to
		// searchListener and from there to search.
		mapView.clearSelection();
		ActivityWithBuiltInDialogs nav = (ActivityWithBuiltInDialogs) getContext();
		nav.showKeyInputPrompt("Search POIs","Please enter POI to search below e.g. trail, lift name etc.", searchListener,null);		
        nav.showDialog(4);
	}

}
