/*
 * A ViewAnimator that holds every page of the track browser: the map list, day list, track list,
 * track map, summary, analysis, options, waypoint list and grouped track list. Each page is built
 * on first use, added once as a child and tagged with its child index, and callers then pass that
 * tag to showView, which also keeps the history that restoreView walks back. Deletions, waypoint
 * saves, analysis, track loading, imports and GPS fixes run on new threads behind a modal dialog,
 * and their listener callbacks hand the results to runnables on the UI thread. The shared
 * selection Pair (map key, label) must be set by showDayList or setSelection before any method
 * that reads it.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import milator.analysis.AnalysisListener;
import milator.analysis.SkiSummary;
import milator.analysis.TrackAnalyzer;
import milator.chart.DrawState;
import milator.chart.MercPoint;
import milator.chart.RouteSegment;
import milator.data.CacheLoadTask;
import milator.data.LoadListener;
import milator.data.PointCollection;
import milator.data.TrailPoint;
import milator.tracks.BatchTask;
import milator.tracks.ExportTask;
import milator.tracks.ImportListener;
import milator.tracks.SessionStore;
import milator.tracks.TaskListener;
import milator.tracks.TrackFolder;
import milator.tracks.TrackImporter;
import milator.tracks.TrackLoadTask;
import milator.tracks.TrackResultListener;
import milator.tracks.TrackRecorder;
import milator.tracks.TrackStore;
import milator.tracks.Trackable;
import milator.tracker.GpsFixer;
import milator.tracker.LocationCallback;
import milator.tracker.TrackManager;
import milator.tracker.ZoomTrack;
import milator.util.ObjectStack;
import milator.util.Pair;
import milator.util.SeasonDates;

/**
 * Besides laying out pages, the class is the listener for its own background tasks; the callbacks
 * near the end move their work onto the UI thread before touching dialogs or views.
 */
public class TrackViewFlipper extends ViewAnimator
implements AnalysisListener, LoadListener,
		TaskListener, ImportListener, TrackResultListener, LocationCallback 
{
	// map listing related data members
	private FrameLayout mapFrame = null;
	private ListView mapList = null;
	private MapnameModeAdapter mapAdapter = null;
	private View mapEditFooter = null;
	/**
	 * The batch deletion now running, or null. The three deletion result handlers act only while
	 * this is non-null and clear it first, so a second or stale report is ignored.
	 */
	private BatchTask pendingTask = null;
	/**
	 * Task starters read first as the map key and second as the label, so this must be set before
	 * them.
	 */
	Pair selection = null; // name, label
	
	// day tracks listing related data members.
	private FrameLayout dayFrame = null;
	private ListView dayList = null;
	private TrackListAdapter dayAdapter = null;
	private View dayEditFooter = null;
	
	private ListView trackList = null;
	private TrackListAdapter trackAdapter = null;
	/**
	 * Day whose tracks were listed last; onTracksDeleted rebuilds the track list from it after a
	 * deletion.
	 */
	private Trackable selectedDay = null;
	/**
	 * Set only while a load started by viewTracks is running; onTrackResult and cancelPending
	 * clear it.
	 */
	TrackLoadTask trackLoader = null;

	private LayoutInflater inflater = null;
	// listview "Components"
	private View mapHeader = null;
	private CheckBox selectAllBox = null;
	private View trackFooter = null;
	
	// single track view
	private TrackerView trackMapView = null;
	/**
	 * Child index of the track map page, negative until showTrackMap first creates that page,
	 * which keeps showView from touching a map view that does not exist yet.
	 */
	private int trackMapIndex = -5;
	
	// track recording related data members.
	private TrackServiceConnector trackingController = null;
	
	// summary related data members
	private SummaryPanel summaryAdapter = null;
	private View summaryView = null;

	// analysis related data members.
	private boolean analysisPending = false;
	/**
	 * Created lazily in startAnalysis on the first track added, so it stays null when nothing
	 * qualifies; onResult and cancelPending clear it.
	 */
	TrackAnalyzer analysisTask = null;
	SummaryPanelView analysisAdapter = null;
	View analysisView = null;
	TrackExportController exportController = null;
	/**
	 * One listener instance, shared by every TrackExportController made in exportTracks and
	 * resumeWaypointTasks.
	 */
	ConfirmDialogClickListener exportDialogListener = new ConfirmDialogClickListener(this);
	
	// options related data members
	OptionsView optionsAdapter = null;
	View optionsView = null;
	/**
	 * getOptionsView installs optionsCallback as the save callback and optionsCallbackAlt as the
	 * cancel callback.
	 */
	OptionsResultListener optionsCallback = new SettingsErrorCallback(this);
	OptionsResultListener optionsCallbackAlt = new SettingsDoneCallback(this);
	
	// waypoint related data members
	private FrameLayout waypointFrame = null;
	private ListView waypointList = null;
	PoiListAdapter waypointAdapter = null;
	AdapterView.OnItemLongClickListener waypointLongClickListener = new WaypointLongClickListener(this);
	/**
	 * Titles for the list shown on a long click; onAction has cases for which values 0, 1 and 2
	 * and none for 3.
	 */
	String[] actionItems = {"View", "Edit", "Delete", "Cancel"};
	/**
	 * Row of the waypoint last long-clicked, -1 until the first long click.
	 */
	int selectedWaypointIndex = -1;
	
	AdapterView.OnItemClickListener actionClickListener = new ActionItemClickListener(this);
	
	/**
	 * editWaypointCallback serves editWaypoint, waypointChoiceCallback serves showWaypointMenu,
	 * and newWaypointCallback serves promptWaypoint and onLocationReceived.
	 */
	CoordinatesNameCallback editWaypointCallback = new PointInputHandler(this);
	ItemSelectionCallback waypointChoiceCallback = new IndexSelectionHandler(this);
	CoordinatesNameCallback newWaypointCallback = new PlainInputHandler(this);

	/**
	 * Waypoint save or delete now running; onComplete and cancelPending clear it.
	 */
	private CacheLoadTask waypointTask = null;
	CoordinatesNameCallback locateCallback = new LocateSelfInputHandler(this);
	
	/**
	 * GPS request started by locateSelf; onLocationReceived and cancelPending clear it.
	 */
	private GpsFixer locatorTask = null;
	
	// track view data members -expandable list
	private ExpandableListView expandableTrackList = null;
	private GroupedListAdapter expandableAdapter = null;


	ActivityWithBuiltInDialogs host;
	/**
	 * Child indexes pushed by showView and popped by restoreView.
	 */
	private ObjectStack viewHistory = new ObjectStack();
	/**
	 * Filled in the constructor and used by the two edit footer builders; getInflater fills the
	 * separate inflater field lazily.
	 */
	private LayoutInflater layoutInflater;

	//constructor
	public TrackViewFlipper(Context context) 
	{
		super(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context has to be an ActivityWithBuiltInDialogs or this cast throws
		// ClassCastException; other methods also cast it to TrackNavigatorActivity or Activity.
		host = (ActivityWithBuiltInDialogs)context;
	}

	//////////////////////////////////////////////////
	// functionality related to deletion of maps.
	//////////////////////////////////////////////////
	final void deleteSelectedMaps()
	{
		// If nothing is selected below, this stays null, so a late result from an earlier batch is
		// dropped by onMapsDeleted.
		pendingTask = null;
		int count = mapAdapter.getCount();

		// get selected items
		Vector names = new Vector();
		// Only a footer is ever added to mapList in this class, and it sits after the rows, so
		// adapter index i is also list position i.
		for (int i = 0; i<count ; i++)
		{
			if (mapList.isItemChecked(i))
			{
				Pair mapPair = (Pair)mapAdapter.getItem(i);
				// Only the map key, the first half of each Pair, is collected.
				names.addElement((String)mapPair.first);
			}
		}
		
		if (names.size() == 0)
		{
			// nothing selected, tell user to select?
			host.showInfoDialog("Select maps", 
					"Please select maps whose tracks you want to delete.", 
					null);
			host.showDialog(1);
			return;
		}

		host.showProgress("Deleting tracks for selected maps.",  "Please wait while we delete all tracks for  the selected maps...");
		host.showDialog(3);
		// Operation 1 marks a map deletion and goes with prepareFiles; days use 2 with
		// prepareTracks and tracks use 3 with prepareFolders.
		pendingTask = 
			new BatchTask(this, 1);
		pendingTask.prepareFiles(names);
		// The thread starts only after progress dialog 3 is shown, so the result handler always
		// has a dialog to dismiss.
		new Thread(pendingTask).start();
	}
	
	final void afterMapsDeleted()
	{
		// toggleMapListEdit acts only while the map page is current; from edit mode it rebuilds
		// the plain list, dropping the footer and the check boxes.
		toggleMapListEdit();
	}
	
	final void deleteSelectedDays()
	{
		pendingTask = null;
		int count = dayAdapter.getCount();

		// get selected items
		Vector names = new Vector();
		// As with the map list, only a trailing footer is added to dayList, so adapter and list
		// positions match.
		for (int i = 0; i<count ; i++)
		{
			if (dayList.isItemChecked(i))
			{
				TrackItemWrapper route = (TrackItemWrapper)dayAdapter.getItem(i);
				// The collected entries are the Trackable day objects from getTrack(), which
				// prepareTracks receives.
				names.addElement(route.getTrack());
			}
		}
		
		if (names.size() == 0)
		{
			// nothing selected, tell user to select?
			host.showInfoDialog("Select days", 
					"Please select days whose tracks you want to delete.", 
					null);
			host.showDialog(1);
			return;
		}

		host.showProgress("Deleting tracks for selected days.",  "Please wait while we delete all tracks for  the selected days...");
		host.showDialog(3);
		pendingTask = 
			new BatchTask(this, 2);
		pendingTask.prepareTracks(names);
		new Thread(pendingTask).start();

	}
	
	final void afterDaysDeleted()
	{
		// Acts only while the day page is current, turning edit mode off.
		toggleDayList();
	}
	
	private void refreshTrackMap() 
	{
		// Called from onOptionsResult when which is 1.
		trackMapView.showWaypointHelp();
	}
	
	private void refreshWaypoints() 
	{
		PoiListAdapter adapter = waypointAdapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();		
	}
	
	private void showLocatePrompt()
	{
		// The three "Auto" values fill the coordinate fields of POI editor dialog 6, and the
		// answer goes to locateCallback.
		host.showPoiEditor("Please click Locate.", "", 
				"Auto", "Auto", "Auto", 
				"Locate", "Cancel", locateCallback);
		host.showDialog(6);
	}

	
	final void locateSelf()
	{		
		// A new GpsFixer replaces any earlier one. The task dialog is shown before requestFix so
		// that dialog 0 is open when onLocationReceived dismisses it.
		locatorTask = new GpsFixer(this, getContext());
	 	host.showTaskDialog("Locating yourself.", 
					"Please wait while your location is determined", 
					locatorTask);
		host.showDialog(0);
		locatorTask.requestFix();	
	}

	/**
	 * The panel and its page are built once; each call clears the panel and refills it from v, and
	 * summaryView is the reference getCurrentViewType compares.
	 */
	View showSummaryView(Vector v)
	{
		if (summaryAdapter == null)
		{
			final Context context = getContext();
			summaryAdapter = new SummaryPanel(context);
			addPage(summaryAdapter.getView(), 
					new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
		}
		summaryAdapter.clear();
		summaryAdapter.showSummary(v);
		summaryView = summaryAdapter.getView();
		return summaryView;
	}
	
	/**
	 * operation picks the task: 5 removes the point at index from points, 4 renames that point,
	 * and 2 adds a new point from lat, lon and altitude. Operations 4 and 5 ignore lat, lon and
	 * altitude. Each branch reads selection for the cache keys, and the outcome comes back through
	 * onComplete.
	 */
	final void saveWaypoint(float lat, float lon, float altitude,
				String name, int operation, PointCollection points, int index)
	{
		
		// only the first line of the name is used
		if (name != null)
		{
			// For example "Top Lift\nnote" becomes "Top Lift", while "\nnote" becomes "" and is
			// rejected below.
			int newline = name.indexOf('\n');
			if (newline != -1)
				name = name.substring(0, newline);
		}
		
		// validate name and start cache load task
		
		if ((name == null) || (name.equals("")))
		{
			host.showInfoDialog("Invalid POI Name", "Please enter a valid name.", null);
			host.showDialog(1);
			return;
		}
		
		String title;
		String message;
	
		
		if (operation == 5)
		{
			title = "Deleting " + name + " ...";
			message = "Please wait while the way point is deleted.";
			waypointTask = new CacheLoadTask(this, 5);
			String first = (String)selection.first;
			String second = (String)selection.second;
			waypointTask.setCacheKeys(first, second);
			waypointTask.setPoints(points);
			// The point at index is given an empty name; operation 4 below makes the same call
			// with the new name.
			waypointTask.setPointName(index, "");
		}
		else if (operation == 4)
		{
			message = "Please wait while waypoint is saved";
			title = "Saving Waypoint";
			waypointTask = new CacheLoadTask(this, 4);
			String first = (String)selection.first;
			String second = (String)selection.second;
			waypointTask.setCacheKeys(first, second);
			waypointTask.setPoints(points);
			waypointTask.setPointName(index, name);			
		}
		else
		{
			message = "Please wait while waypoint is saved";
			title = "Saving Waypoint";
			if (operation == 2)
			{
				waypointTask = 
					new CacheLoadTask(this, 2);
				String first = (String)selection.first;
				String second = (String)selection.second;
				waypointTask.setCacheKeys(first, second);
				waypointTask.setPointData(lat, lon, altitude, 0, name);
			}
		}
		TrackNavigatorActivity mapBrowser = (TrackNavigatorActivity)getContext();
		mapBrowser.showTaskDialog(title, message, waypointTask);
		mapBrowser.showDialog(0);
		// The worker starts after dialog 0 is up; onWaypointSaved dismisses that dialog.
		new Thread(waypointTask).start();
	}
	
	/**
	 * position is the adapter row. which 0 selects the point on the map, 1 opens the edit dialog
	 * and 2 runs playWaypoint, which deletes it; any other value does nothing.
	 */
	void onAction(int position, int which)
	{
		switch (which)
		{
		case 0:
			onWaypointClick(position);
			break;
		case 1:
			editWaypoint(position);
			break;
		case 2:
			playWaypoint(position);
			break;
		}
	}
	
	/**
	 * The child count read before addView equals the new child's index. For example, with three
	 * pages the fourth is tagged 3, and callers pass that tag to showView. This stays true because
	 * no page is removed in this class.
	 */
	private void addPage(View v, ViewGroup.LayoutParams lp)
	{
	    int index = getChildCount();
		addView(v, lp);
	    v.setTag(new Integer(index));
	}
	
	private void selectWaypoint(TrailPoint point, int index)
	{		
		// The point is selected only when the map view exists.
		if (trackMapView.mapView != null)
			trackMapView.mapView.selectPoi(point, index);
		TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
		activity.getYesNoDialog();
	}
	
	boolean onWaypointLongClick(final AdapterView parent, final View v, 
			final int position, long id)
	{
		// The row is saved before list dialog 7 opens.
		selectedWaypointIndex = position;
		host.showListDialog(actionItems, "Select Action", actionClickListener);
		host.showDialog(7);
		return true;
	}
	
	boolean onTrackChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
	{
		boolean result = false;
		// fillGroupBounds fills groupInfo and returns a point index, or -1. Only entries 1 and 2
		// are read here, as the start and end of the draw range. On -1 the method returns false,
		// so the list handles the click itself.
		GroupedListAdapter adapter = (GroupedListAdapter)parent.getExpandableListAdapter();
		int[] groupInfo = {-1, -1, -1, -1};
		int poiIndex = adapter.fillGroupBounds(groupPosition, childPosition, groupInfo);
		if (poiIndex != -1)
		{
			int start = groupInfo[1];
			int end = groupInfo[2];		
			// Requires the track map page and its mapView to exist already.
			trackMapView.mapView.getPoiDrawInfo().setRange(start, end);
			selectWaypoint((TrailPoint)adapter.getChild(groupPosition, childPosition), poiIndex);
			result = true;
		}
		return result;
	}

	final void onWaypointSaved(int operation, String description, 
			PointCollection points, boolean error, String errorMessage)
	{
		// The dismiss is guarded so that a failure to close the task dialog cannot stop the result
		// from being shown.
		try
		{host.dismissDialog(0);} 
			catch (Exception e){}
			
		String message = "";
		String title = "";
		
		if (!error)
		{
			// Operation 5 gets the delete wording and every other operation gets the save wording,
			// both on success and on error.
			if (operation != 5)
			{
				title = "Waypoint saved successfully.";
				message = 
					"The waypoint has been saved successfully.";
			}
			else
			{
				title = "Waypoint deleted.";
				message = 
					"The waypoint has been deleted successfully.";
			}
		}
		else
		{
			if (operation != 5)
			{
				title = "Error saving Waypoint";
				message = "Error saving Waypoint: " + errorMessage;
			}
			else
			{
				title = "Error deleting Waypoint";
				message = "Error deleting Waypoint: " + errorMessage;
			}
		}
		
		if (!error)
		{
			// Only on success is POI dialog 6 closed and the list redrawn; on error the editor
			// stays open under the error dialog.
			try
			{host.dismissDialog(6);}catch (Exception e){}
			host.showInfoDialog(title, message, null);
			host.showDialog(1);
			refreshWaypoints();
		}
		else
		{
			host.showInfoDialog(title, message, null);
			host.showDialog(1);			
		}
	}
	
	final void onMapsDeleted(int operation, boolean success, String errorMessage)
	{
		// Runs only while a batch is pending. Clearing pendingTask first turns any repeated report
		// into a no-op: of two reports, only the first shows a dialog.
		if (pendingTask != null)
		{
			pendingTask = null;
			try
			{host.dismissDialog(3);}catch (Exception e){}
			String title = "Deletion failed";
			String message = errorMessage;
			// On failure the title stays "Deletion failed" and the message is the task's own
			// errorMessage.
			if (success)
			{
				title = "Deletion successful";
				message = "Tracks for selected maps deleted successfully.";
			}
			host.showInfoDialog(title, message, null);
			host.showDialog(1);
			afterMapsDeleted();			
		}
	}
	
	/**
	 * On success it shows the map page for selection.first, which showTrackMap builds if it is
	 * missing.
	 */
	void showLoadedTrack(boolean error, String errorMessage)
	{
		TrackNavigatorActivity mapBrowser = (TrackNavigatorActivity)getContext();
		try
		{mapBrowser.dismissDialog(0);}catch (Exception e){}
		if (error)
		{
			mapBrowser.showInfoDialog("Error", errorMessage, null);
			mapBrowser.showDialog(1);
		}
		else
		{
			View v = showTrackMap((String)selection.first);
			Integer index = (Integer)v.getTag();
			if (index != null)
				showView((int)index);
		}
	}
	
	
	/**
	 * Gates analysis, track viewing and playback on whether SessionStore has the map.
	 */
	private boolean hasMap(String name)
	{
		SessionStore store = SessionStore.getInstance();
		return store.hasMap(name);
	}

	private void onWaypointClick(int which)
	{
		PoiListAdapter adapter = waypointAdapter;
		if (adapter != null)
		{
			TrailPoint point = 
				(TrailPoint)adapter.getItem(which);
			selectWaypoint(point, which);			
		}
	}
	
	
	/**
	 * Runs saveWaypoint with operation 5, so the point is removed. The NaN coordinates are never
	 * read, because that branch uses only the name, the list and the index.
	 */
	private void playWaypoint(int which)
	{
		PoiListAdapter adapter = waypointAdapter;
		if (adapter != null)
		{
			TrailPoint point = (TrailPoint)adapter.getItem(which);
			saveWaypoint(Float.NaN, Float.NaN, Float.NaN, point.getName(),
							5, adapter.getPoiList(), which);
		}
	}

	

	/**
	 * Same pattern as onMapsDeleted, ending by turning off day-list edit mode.
	 */
	final void onDaysDeleted(int operation, boolean success, String errorMessage)
	{
		if (pendingTask != null)
		{
			pendingTask = null;
			try
			{host.dismissDialog(3);}catch (Exception e){}
			String title = "Deletion failed";
			String message = errorMessage;
			if (success)
			{
				title = "Deletion successful";
				message = "Tracks for selected days deleted successfully.";
			}
			host.showInfoDialog(title, message, null);
			host.showDialog(1);
			afterDaysDeleted();
		}
	}
	
	/**
	 * Instead of toggling a mode, it rebuilds the current day's track list; this step is skipped
	 * when no day was ever listed.
	 */
	final void onTracksDeleted(int operation, boolean success, String errorMessage)
	{
		if (pendingTask != null)
		{
			pendingTask = null;
			try
			{host.dismissDialog(3);}catch (Exception e){} 
			String title = "Deletion failed";
			String message = errorMessage;
			if (success)
			{
				title = "Deletion successful";
				message = "Selected tracks deleted successfully.";
			}
			host.showInfoDialog(title, message, null);
			host.showDialog(1);
			if (selectedDay != null)
				showTrackListForDay(selectedDay);
		}
	}
	
	/**
	 * Closes pick dialog 5, which showWaypointMenu opens. which 0 leads to the locate prompt and 1
	 * to refreshTrackMap; other values only close the dialog.
	 */
	final void onOptionsResult(int which)
	{
		ActivityWithBuiltInDialogs mapBrowser = 
			(ActivityWithBuiltInDialogs)getContext();
		try
		{
			mapBrowser.dismissDialog(5);
		}catch (Exception e){}
		
		if (which == 0)
		{
			showLocatePrompt();
		}
		else if (which == 1)
		{
			refreshTrackMap();
		}
	}
	
	private LayoutInflater getInflater()
	{
		Context context; 
        if (inflater == null) 
        { 
        	context = getContext();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } 
        return inflater;		
	}
	
	private TrackServiceConnector getTrackingController()
	{
		// Made on first use; cancelPending stops and drops it, so the next use creates a new one.
		if (trackingController == null)
		{
			trackingController = new TrackServiceConnector(getContext());
		}
		return trackingController;
	}
	
	////////////////////////////////////
	// event handling area
	////////////////////////////////////
	public void pauseTrackView() {
		if (trackMapView != null)
		{
			trackMapView.dimDistanceInfo();
		}
	}
	
	//////////////////////////
	// license related methods
	//////////////////////////
	public boolean centerOnMapBounds()
	{
		// Returns true only when the season check fails and the license dialog is shown, and false
		// when there is no map view.
		boolean result = false;
		if (trackMapView != null)
		{
			ZoomHandler mapView = trackMapView.mapView;
			if (mapView != null)
			{
				// warn when the map's view parameters fall outside the season
				ResortInfo viewParams = mapView.getMapViewParams();
				if (SeasonDates.isOutsideSeason(viewParams.getTimestamp(), viewParams.isSouth()))
				{
					host.showLicenseExpired((short) 0);
					result = true;
				}
			}
		}
		return result;
	}
	
	public void analyzeLastTrack()
	{
		// With lastTrackOnly set, only TrackManager's current region is analyzed and the checked
		// rows are ignored.
		startAnalysis(false, false, true);
	}
	
	View createMapHeader(ViewGroup parent)
	{
		// Inflated once against parent for its layout params but not attached. selectAllBox is
		// filled at the same time, so toggleSelectAll needs this to have run.
		if (mapHeader == null)
		{
			mapHeader = getInflater().inflate(LayoutIds.track_header, parent, false);
			selectAllBox = (CheckBox)mapHeader.findViewById(ViewIds.selectAll);
		}
		return mapHeader;
	}
	//////////////////////////////////
	// logic related to the day list
	//////////////////////////////////
	View showDayList(String key, String label, boolean isEdit)
	{
		// Every call replaces selection, so later task starters act on this map.
		selection = new Pair(key, label);
		Context context = getContext();
		
		if (dayAdapter == null)
		{
			dayAdapter = new TrackListAdapter(context);
		}
		
		// The adapter is reused but cleared and refilled on every call. If listTracks throws, the
		// toast reports it and the list stays empty.
		dayAdapter.clear();
		TrackStore store = TrackStore.getInstance();
		try
		{
			Vector v = store.listTracks(key);
			Enumeration iter = v.elements();
			while (iter.hasMoreElements())
			{
				Trackable trackfolder = (Trackable)iter.nextElement();
				TrackItemWrapper track = new TrackItemWrapper(this, trackfolder);
				dayAdapter.add(track);
			}

		}catch (Exception e)
		{
			Toast.makeText(context, "Error getting tracks for " + 
					label + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
		
		// The frame, the list and its empty view are built once and added as one page.
		if (dayFrame == null)
		{
			LayoutInflater inflater = getInflater();
			dayFrame = (FrameLayout) inflater.inflate(
					LayoutIds.list_view_empty_in_frame, null);
			dayList = (ListView)dayFrame.findViewById(ViewIds.list);
			View emptyLabel = (View)dayFrame.findViewById(ViewIds.empty);
			dayList.setEmptyView(emptyLabel);
			addPage(dayFrame, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Plain mode uses adapter mode 0, no choice and a click listener that opens a day's
		// tracks. Edit mode uses mode 2, multiple choice and the Delete/Cancel footer, with no
		// click listener. The footer is added before setAdapter, the order ListView needs on older
		// platform versions.
		if (!isEdit)
		{
			dayAdapter.setMode(0);
			dayList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			View footer = getDaynameListViewEditFooter();
			// removeFooterView returns false when the footer was never added, so this is harmless
			// in plain mode.
			dayList.removeFooterView(footer);
			dayList.setAdapter(dayAdapter);
			dayList.setOnItemClickListener(
				new DayItemClickListener(this));
		}
		else
		{
			dayAdapter.setMode(2);
			dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			View footer = getDaynameListViewEditFooter();
			dayList.addFooterView(footer);
			dayList.setAdapter(dayAdapter);	
			dayList.setOnItemClickListener(null);
		}
		
		return dayFrame;
	}
	
	//////////////////////////////////////////
	// functionality related to summary view.
	//////////////////////////////////////////
	View showAnalysisView(SkiSummary summary)
	{
		// The page is built once; later calls only swap in the new summary and refresh it.
		if (analysisAdapter == null)
		{
			Context context = getContext();
			analysisAdapter = 
				new SummaryPanelView(context);
			analysisView = analysisAdapter.getView();
			addPage(analysisView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		analysisAdapter.setSummary(summary);
		analysisAdapter.refresh();
		return analysisAdapter.getView();	
	}
	
	//////////////////////////////////////
	// waypoint handling 
	//////////////////////////////////////
	public View showWaypointList(RouteSegment seg, DrawState state, boolean canEdit)
	{
		Context context = getContext();		
		if (waypointAdapter == null)
			waypointAdapter = new PoiListAdapter(context);
		// The adapter is reused and pointed at the new segment and draw state on every call.
		waypointAdapter.setArea(seg, state);
		
		if (waypointFrame == null)
		{
			LayoutInflater inflater = getInflater();
			waypointFrame = (FrameLayout) inflater.inflate(
					LayoutIds.list_view_empty_in_frame, null);
			waypointList = (ListView)
			waypointFrame.findViewById(ViewIds.list);
			TextView emptyLabel = (TextView)
			waypointFrame.findViewById(ViewIds.empty);
			emptyLabel.setText("**Empty**");
			waypointList.setEmptyView(emptyLabel);
			waypointList.setOnItemClickListener(new WaypointItemClickListener(this));
			addPage(waypointFrame, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Long clicks, which lead to edit and delete, are enabled only when canEdit is true; the
		// list is rebound each time.
		if (canEdit)
			waypointList.setOnItemLongClickListener(waypointLongClickListener);
		else
			waypointList.setOnItemLongClickListener(null);
		waypointList.setAdapter(waypointAdapter);
		return waypointFrame;		
	}
	
	//////////////////////////////////////////////////////
	// functionality related to multi select map list
	//////////////////////////////////////////////////////
	View showMapList(boolean isEdit)
	{
		if (mapAdapter == null)
		{
			Context context = getContext();
			// Only the first call picks the adapter mode; later calls reuse the adapter and reload
			// it in each branch below.
			mapAdapter = new MapnameModeAdapter(context, MapnameModeAdapter.MODE_DOWNLOADABLE);
		}
		
		if (mapFrame == null)
		{
			LayoutInflater inflater = getInflater();
			mapFrame = (FrameLayout) inflater.inflate(
					LayoutIds.list_view_empty_in_frame, null);
			mapList = (ListView)mapFrame.findViewById(ViewIds.list);
			View emptyLabel = (View)mapFrame.findViewById(ViewIds.empty);
			mapList.setEmptyView(emptyLabel);
			addPage(mapFrame, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		if (!isEdit)
		{
			// This mirrors showDayList: choice mode 0 with a click listener, or choice mode 2 with
			// multiple choice and the edit footer added before setAdapter.
			mapAdapter.setChoiceMode(0);
			mapAdapter.reload();
			mapList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			View footer = getMapnameListViewEditFooter();
			mapList.removeFooterView(footer);
			mapList.setAdapter(mapAdapter);
			mapList.setOnItemClickListener(
				new MapItemClickListener(this));
		}
		else
		{
			mapAdapter.setChoiceMode(2);
			mapAdapter.reload();
			mapList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			View footer = getMapnameListViewEditFooter();
			mapList.addFooterView(footer);
			mapList.setAdapter(mapAdapter);	
			mapList.setOnItemClickListener(null);
		}
		
		return mapFrame;
	}	
	
	/////////////////////////////////////
	//functionality related to track view
	/////////////////////////////////////
	public ExpandableListView showTrackList(PointCollection poi)
	{
		Context context = getContext();
		if (expandableAdapter == null)
			expandableAdapter = new GroupedListAdapter(context);
		// The adapter is reused with new data, and setAdapter below rebinds the list on every
		// call.
		expandableAdapter.setData(poi);
		if (expandableTrackList == null)
		{
			expandableTrackList = new ExpandableListView(context);
			addPage(expandableTrackList, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			
			expandableTrackList.setOnChildClickListener(
					new ChildClickListener(this));
		}
		expandableTrackList.setAdapter(expandableAdapter);
		return expandableTrackList;
	}
	
	ListView showTrackListForDay(Trackable day)
	{
		Context context = getContext();
		
		
		if (trackAdapter == null)
		{
			trackAdapter = new TrackListAdapter(context);
			// Mode 2 is set once, when the adapter is created.
			trackAdapter.setMode(2);
		}
		
		trackAdapter.clear();
		TrackStore store = TrackStore.getInstance();
	
		try
		{
			// A null day throws here and the catch shows a toast; the list stays empty and
			// selectedDay keeps its old value.
			if (day == null)
				throw new IOException("DayEntry should be set before reading track list.");
	
			selectedDay = day;
			Vector v = day.getChildren();
			Enumeration iter = v.elements();
			while (iter.hasMoreElements())
			{
				TrackFolder trackfolder = (TrackFolder)iter.nextElement();
				RouteItemWrapper track = new RouteItemWrapper(this, trackfolder);
				trackAdapter.add(track);
			}

		}catch (Exception e)
		{
			Toast.makeText(context, 
					"Error opening store: " + e.toString(), Toast.LENGTH_LONG).show();
		}
		
		// The list is built once. Later calls only rebind it to the refilled adapter.
		if (trackList != null)
		{
			trackList.setAdapter(trackAdapter);
			return trackList;
		}
		else
		{
			trackList = new ListView(context);
			trackList.setItemsCanFocus(false);
			// Always multiple choice, because play, view, analysis, export and delete all read the
			// checked rows.
			trackList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// The header is the shared mapHeader, and selectAllBox becomes non-null only through
			// this call.
			View header = createMapHeader(trackList);
			selectAllBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
	
			View footer = createTrackFooter(trackList);		
			
			// The header and footer are added before setAdapter below, so every list position is
			// offset by one header.
			trackList.addHeaderView(header);
			trackList.addFooterView(footer);
			
			// connect up the header            
			Button refreshAnalysis = (Button) header.findViewById(ViewIds.playButton);
			Button updateTracks = (Button) header.findViewById(ViewIds.viewButton);
			Button selectFrom = (Button) header.findViewById(ViewIds.statsButton);
			
			// connect up the footer            
			Button close = (Button) footer.findViewById(ViewIds.exportButton);
			Button reload = (Button) footer.findViewById(ViewIds.summaryButton);
			
			// hook up the event handlers.			
			refreshAnalysis.setOnClickListener(new PlayTracksClickListener(this));
			updateTracks.setOnClickListener(new ViewTracksClickListener(this));
			selectFrom.setOnClickListener(new ShowTracksClickListener(this));
			
			close.setOnClickListener(new ExportTracksClickListener(this));
			reload.setOnClickListener(new EditTracksClickListener(this));		
			
			addPage(trackList, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			trackList.setAdapter(trackAdapter);
			return trackList;								
		}
	}

	TrackerView showTrackMap(String name)
	{
		if (trackMapView != null)
		{
			// name must be non-null. The map reloads only when the name differs from the one
			// shown.
			if (!name.equals(trackMapView.mapName))
				trackMapView.loadMap(name);
			return trackMapView;
		}
		else
		{
			Context context = getContext();
			trackMapView = new TrackerView(context, name);
			addPage(trackMapView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The tag set by addPage is the page's child index, which showView compares against.
			trackMapIndex = (Integer)trackMapView.getTag();
			return trackMapView;			
		}
	}


	public void promptWaypoint(float lat, float lon)
	{
		// Requires the track map page; altitude is passed as NaN because a tap gives no height.
		trackMapView.hideWaypointHelp();
		ActivityWithBuiltInDialogs host = (ActivityWithBuiltInDialogs) getContext();
		host.showPoiInfo("Please enter WayPoint name and click Save.", "", 
				lat, lon, Float.NaN , 
				"Save", "Cancel", newWaypointCallback);
		host.showDialog(6);
	}
	
	public void showView(int index)
	{
		
		// Leaving the map page calls mapView.resume(). For example, with the map at index 3 and
		// showing, showView(0) calls it and showView(3) does not.
		int old = getDisplayedChild();

		if (trackMapIndex >= 0 && (old == trackMapIndex))
		{
			if (index != old)
				trackMapView.mapView.resume();
		}
	
		// History is updated before the switch, and the host is told afterwards.
		viewHistory.pushOrUnwindTo(index);
		super.setDisplayedChild(index);
		host.onViewChanged();
	}
	
	/////////////////////////// 
	// listener callbacks area
	///////////////////////////
	@Override
	public void onComplete(int operation, String name, PointCollection points, boolean error,
			String errorMessage)
	{
		// Only the field is cleared here; the dialog work is posted to the UI thread through
		// DeferredLoadRunnable.
		waypointTask = null;
		final Activity activity = (Activity)host;
		DeferredLoadRunnable doer = 
			new DeferredLoadRunnable(this, operation, name, points,
									 error, errorMessage);
		activity.runOnUiThread(doer);
	}

	/**
	 * Hands the operation code and outcome to DeleteResultRunnable on the UI thread.
	 */
	@Override
	public void onResult(int operation, boolean error, String errorMessage) {
		final Activity activity = (Activity)host;
		DeleteResultRunnable doer = 
			new DeleteResultRunnable(this, operation, error, errorMessage);
		activity.runOnUiThread(doer);
	}

	/**
	 * Hands the fix or provider to LocationRunnable on the UI thread.
	 */
	@Override
	public void onLocation(Location location, String locationProvider) {
		final Activity activity = (Activity)host;
		LocationRunnable doer = 
			new LocationRunnable(this, location, locationProvider);
		activity.runOnUiThread(doer);
	}
	
	public void onMapItemClick(ListView parent, View v, int index, long id) 
	{
		// index is the list position. A non-null item is taken as a (key, label) Pair and opens
		// that map's day list in plain mode.
		Object o = parent.getAdapter().getItem(index);
		if (o != null)
		{
			Pair pair = (Pair)o;
			v = showDayList(
					(String)pair.first, 
					(String)pair.second, false);
			Integer viewIndex = (Integer)v.getTag();
			if (viewIndex != null)
				showView(viewIndex.intValue());
		}
	}

	public void setSelection(String first, String second)
	{
		// Lets another part of the program pick the map without going through the lists.
		selection = new Pair(first, second);
	}

	@Override
	public void onResult(Vector v, boolean error, String errorMessage) 
	{
		analysisTask = null;
		Activity activity = (Activity)getContext();
		ResultDisplayRunnable doer = 
			new ResultDisplayRunnable(this, v, error, errorMessage, analysisPending);
		analysisPending = false;
		activity.runOnUiThread(doer);
	}

	@Override
	public void onTrackResult(final ZoomTrack track, 
					final boolean error, final String errorMessage) {
		// The loader reports from its own thread; the views below are made on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			((Activity)getContext()).runOnUiThread(new Runnable() {
				public void run() {
					onTrackResult(track, error, errorMessage);
				}
			});
			return;
		}
		// From here on the method runs on the UI thread, so the loader field is cleared there.
		trackLoader = null;
		if (!error)
		{
			// A null track without an error skips the map setup, but TrackLoadedRunnable is still
			// posted.
			if (track != null)
			{
				// show the track map.
				TrackerView mainView = showTrackMap((String)selection.first);
				
				// position the map on the first point.
				Enumeration iter = track.getElements();
				int zoom = track.getZoom();

				// With no points, the map keeps its position and only the track is set.
				if (iter.hasMoreElements())
				{
					MercPoint point = (MercPoint)iter.nextElement();
					mainView.mapView.setDrawPosition(
								point, zoom);				
				}
				mainView.mapView.setUniqueTrack(track);
			}
		}
		Activity activity = (Activity)getContext();
		TrackLoadedRunnable doer = 
			new TrackLoadedRunnable(this, error, errorMessage);
		// Already on the UI thread, so runOnUiThread runs the runnable at once.
		activity.runOnUiThread(doer);		
	}

	@Override
	public void onDone(boolean error, String errorMessage) 
	{
		ActivityWithBuiltInDialogs host = 
			(ActivityWithBuiltInDialogs)getContext();
		Activity activity = (Activity)host;
		// Only errorMessage is passed on; the error flag is not given to the runnable.
		ProgressMessageRunnable doer = 
			new ProgressMessageRunnable(this, host, errorMessage);
		activity.runOnUiThread(doer);
	}
	
	//////////////////////////////
	// analysis related functions
	//////////////////////////////
	public void startAnalysis(boolean forEdit, boolean forceRescan, boolean lastTrackOnly)
	{
		// Cleared so that the lazy creation below starts a new analyzer.
		analysisTask = null;

		Context context = getContext();
		// check if we have the map, else dont start any stats op.
		String name = (String)selection.first;
		// The map check comes first, and leaves analysisPending unchanged when it fails.
		if (!hasMap(name))
		{
			String message;
			message = "Stats/Summary disabled - please download map of: " +
						(String)selection.second;
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)context;
			mapBrowser.showInfoDialog("Map not found", message, null);
			mapBrowser.showDialog(1);
			return;
		}

		
		// forEdit reaches the result handler through analysisPending, see onResult.
		analysisPending = forEdit;
		boolean uncompletedTracks = false;
		
		if (lastTrackOnly)
		{
			// With no current region, analysisTask stays null and the select-tracks dialog is
			// shown. When tracking is not locked, the toast only warns and the analysis still
			// runs.
			TrackFolder region = TrackManager.getRegion();
			if (region != null)
			{
				if (!TrackManager.isLocked())
				{
					Toast.makeText(getContext(), 
						"App not locked to satellites. Stats may be missing/incomplete.", Toast.LENGTH_LONG).show();						
				}
				uncompletedTracks = !region.isOpen();				
				if (analysisTask == null)
					analysisTask = new TrackAnalyzer(this, name);
				analysisTask.addTrack(region);
			}
		}
		else
		{			
			// based on selected set, we figure out what to dispatch to the analyzer task.
			int count = trackAdapter.getCount();
			// ListView positions count header views and adapter rows do not. With one header,
			// adapter row 0 is list position 1, so the check is isItemChecked(0 + 1).
			int headerCount = trackList.getHeaderViewsCount();
		
			for (int i = 0; i<count ; i++)
			{
				if (trackList.isItemChecked(i+headerCount))
				{
					Object o = trackAdapter.getItem(i);
					if (o != null)
					{
						RouteItemWrapper route = (RouteItemWrapper)o;
						TrackFolder track = route.getTrack();			
						// Once true it stays true; this is the same as uncompletedTracks ||
						// !track.isOpen().
						uncompletedTracks = uncompletedTracks?true:!track.isOpen();
						if (analysisTask == null)
							analysisTask = new TrackAnalyzer(this, name);
						analysisTask.addTrack(track);
					}
				}
			}
		}
		
		if (analysisTask != null)
		{
			if (forceRescan)
				analysisTask.setForceRescan(true);
			
			String message;
			// A non-open track or a forced rescan adds the longer-wait note to the message.
			if (uncompletedTracks || forceRescan)
				message = "Analyzing selected tracks....." +
					"May take a few minutes to analyze";
			else
				message = "Analyzing selected tracks.....";

			
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)context;
			mapBrowser.showTaskDialog("Track Analysis",
					message, analysisTask);
			mapBrowser.showDialog(0);
			// The thread starts after task dialog 0 is shown, and the result arrives through
			// onResult(Vector, ...).
			new Thread(analysisTask).start();
		}
		else
		{
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)getContext();
			mapBrowser.showInfoDialog("Select Tracks", 
					"Please select track for analysis.",
					null);
			mapBrowser.showDialog(1);
		}
	}
	
	/////////////////////////////////////
	// LIST VIEW RELATED CALLBACKS
	/////////////////////////////////////
	public boolean isMapListEditing()
	{
		// Edit mode is detected by choice mode, since only showMapList(true) sets it to multiple.
		return (mapList != null) && (mapList.getChoiceMode() != ListView.CHOICE_MODE_NONE);
	}

	View createTrackFooter(ViewGroup parent) 
	{
		// Built once and shared by every rebuild of the track list.
		if (trackFooter == null)
		{
			trackFooter = getInflater().inflate(LayoutIds.track_footer, parent, false);
		}
		return trackFooter;
	}
	//////////////////////////////////////////////
	// EVENT CALLBACKS
	/////////////////////////////////////////////
	public void toggleMapListEdit() 
	{
		int type = getCurrentViewType();
		// Acts only while the map page is current, flipping between plain and edit modes.
		if (type == 1)
		{
			if (isMapListEditing())
				showMapList(false);		
			else
				showMapList(true);
		}	
	}

	public void editWaypoint(int which)
	{
		PoiListAdapter adapter = waypointAdapter;
		if (adapter != null)
		{
			// The dialog is filled with the row's coordinates and altitude, and the result goes to
			// editWaypointCallback.
			TrailPoint point = 
				(TrailPoint)adapter.getItem(which);

			float lat = point.getLatitude();
			float lon = point.getLongitude();
			float altitude = point.getAltitude();
			
			ActivityWithBuiltInDialogs host = (ActivityWithBuiltInDialogs) getContext();
			host.showPoiInfo("Please edit WayPoint name and click Save.", "", 
					lat, lon, altitude, "Save", "Cancel", editWaypointCallback);
			host.showDialog(6);		
		}		
	}

	public void onLocationReceived(Location location, String errorMessage) 
	{
		// The field is cleared and the task dialog closed before either outcome is shown.
		locatorTask = null;
		try{ host.dismissDialog(0);}catch (Exception e){}
		if (location != null)
		{
			// The double coordinates are narrowed to float to fit the POI dialog.
			float longitude = (float)location.getLongitude();
			float latitude = (float)location.getLatitude();
			float altitude = (float)location.getAltitude();
			host.showPoiInfo("Please enter WayPoint name and click Save.", "", 
					latitude, longitude, altitude, "Save", "Cancel", newWaypointCallback);			
			host.showDialog(6);
		}
		else
		{
			// With no fix, the error text from the locator is appended to the message.
			String message = "Error detecting your current location. " + errorMessage;
			host.showInfoDialog("Error detecting current location.", message, null);
			host.showDialog(1);
		}
	}

	public void onDayItemClick(ListView parent, View v, int index, long id) 
	{
		Object o = parent.getAdapter().getItem(index);
		if (o != null)
		{
			TrackItemWrapper item = (TrackItemWrapper)o;
			// Lists the tracks of the tapped day and shows that page.
			v = showTrackListForDay(item.getTrack());
			Integer viewIndex = (Integer)v.getTag();
			if (viewIndex != null)
				showView((int)viewIndex);			
		}	
	}

	public void exportTracks(boolean multiple) 
	{		
		TrackNavigatorActivity mapBrowser = 
			(TrackNavigatorActivity)getContext();
		// Each call replaces the stored controller, and cancelPending cancels the one stored last.
		exportController = new TrackExportController(mapBrowser, exportDialogListener);
		Context context = getContext();
		int headerCount = trackList.getHeaderViewsCount();
		int count = trackAdapter.getCount();

		ExportTask exportTask = null;
		for (int i = 0; i < count; i++)
		{
			if (trackList.isItemChecked(i+headerCount))
			{
				Object o = trackAdapter.getItem(i);
				if (o != null)
				{
					RouteItemWrapper route = (RouteItemWrapper)o;
					TrackFolder track = route.getTrack();
					// The ExportTask is created at the first checked row, using the selection's
					// key and label; with no checked rows, exportSelected receives null.
					if (exportTask == null)
					{
						String key, label;
						key = (String)selection.first;
						label = (String)selection.second;
						exportTask = new ExportTask(null, key, label, context);
					}					
					exportTask.addTrack(track);			
				}
			}
		}
		exportController.exportSelected(exportTask, multiple);		
	}

	public void toggleDayList() 
	{
		int type = getCurrentViewType();
		if (type == 0)
		{
			// Uses the key and label from the last showDayList; acts only while the day page is
			// current.
			Pair p = selection;
			String key = (String)p.first;
			String label = (String)p.second;
			
			if (isDayListEditing())
				showDayList(key, label, false);		
			else
				showDayList(key, label, true);
		}				
	}

	public void onWaypointItemClick(ListView parent, View v, int position, long id)
	{
		onWaypointClick(position);
	}
	
	public boolean isDayListEditing()
	{
		return (dayList != null) && (dayList.getChoiceMode() != ListView.CHOICE_MODE_NONE);
	}


	public void viewTracks() {
		trackLoader = null;
		Context context = getContext();
		// The map check comes before the selection is read, so without the map nothing is loaded.
		String key = (String)selection.first;
		// check if we have the map, else dont start any load.
		if (!hasMap(key))
		{
			String message;
			String label = (String)selection.second;
			message = "You do not have the map for: " +
							label + ". Please download the map for " +
							label + " to view your tracks.";
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)context;
			mapBrowser.showInfoDialog("Map not found", message, null);
			mapBrowser.showDialog(1);		
			return;
		}

		// based on selected set, we figure out what to dispatch to the task.
		int count = trackAdapter.getCount();
		int headerCount = trackList.getHeaderViewsCount();
	
		for (int i = 0; i<count ; i++)
		{
			if (trackList.isItemChecked(i+headerCount))
			{
				Object o = trackAdapter.getItem(i);
				if (o != null)
				{
					RouteItemWrapper route = (RouteItemWrapper)o;
					TrackFolder track = route.getTrack();
					// The loader is built at the first checked row and given the map view's
					// current unique track; showTrackMap creates the map page here without showing
					// it.
					if (trackLoader == null)
					{
						TrackerView trackMap = showTrackMap(key);
						ZoomTrack zTrack = trackMap.mapView.getUniqueTrack();
						trackLoader = 
							new TrackLoadTask(zTrack, this, key);					
					}
					trackLoader.addTrack(track);
				}
			}
		}		
		// With no checked rows there is no loader, and the user is asked to select tracks.
		if (trackLoader != null)
		{
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)context;
			mapBrowser.showTaskDialog("Loading Tracks", 
					"Loading selected tracks.....", trackLoader);
			mapBrowser.showDialog(0);
			new Thread(trackLoader).start();						
		}
		else
		{
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)getContext();
			mapBrowser.showInfoDialog("Select Tracks", 
					"Please select tracks to view.",
					null);
			mapBrowser.showDialog(1);
		}
	}

	public void playTracks() {

		Context context = getContext();
		String key = (String)selection.first;
		// check if we have the map, else dont start any play.
		if (!hasMap(key))
		{
			String message;
			String label = (String)selection.second;
			message = "You do not have the map for: " +
							label + ". Please download the map for " +
							label + " to play your tracks.";
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)context;
			mapBrowser.showInfoDialog("Map not found", message, null);
			mapBrowser.showDialog(1);		
			return;
		}

		
		// The map page is created before the selection is read, so it can exist even when this
		// ends with the select-tracks dialog.
		TrackerView trackMap = showTrackMap(key);
		TrackRecorder segment;
		boolean atleastOne = false;	

		// based on selected set, we figure out what to dispatch to the task.
		int count = trackAdapter.getCount();
		int headerCount = trackList.getHeaderViewsCount();
	
		for (int i = 0; i<count ; i++)
		{
			if (trackList.isItemChecked(i+headerCount))
			{
				Object o = trackAdapter.getItem(i);
				if (o != null)
				{
					RouteItemWrapper route = (RouteItemWrapper)o;
					TrackFolder track = route.getTrack();
					
					// Each track has its own try, so one failing track shows an error dialog and
					// the loop goes on with the rest.
					try
					{
						Vector trk = track.getItems();
						Enumeration iter = trk.elements();
						while (iter.hasMoreElements())
						{
							// Every segment of every checked track is passed in turn to
							// setAnimationListener.
							segment = (TrackRecorder)iter.nextElement();
							trackMap.mapView.setAnimationListener(segment);
							atleastOne = true;
						}

					}catch (Exception e)
					{
						String message = 
							"Error getting segments for track " + track.getName();
						TrackNavigatorActivity mapBrowser = 
							(TrackNavigatorActivity)context;
						mapBrowser.showInfoDialog("Error", message, null);
						mapBrowser.showDialog(1);
					}
				}
			}
		}
		
		// Animation starts if any segment was found, even when another track failed above.
		if (atleastOne)
		{
			// start animation
			trackMap.mapView.startBallAnimation();
			Integer viewIndex = (Integer)trackMap.getTag();
			if (viewIndex != null)
				showView((int)viewIndex);	
		}
		else
		{
			TrackNavigatorActivity mapBrowser = 
				(TrackNavigatorActivity)getContext();
			mapBrowser.showInfoDialog("Select Tracks", 
					"Please select tracks to play.",
					null);
			mapBrowser.showDialog(1);
		}
	}

	public void deleteSelectedTracks() {
		pendingTask = null;
		int count = trackAdapter.getCount();
		int headerCount = trackList.getHeaderViewsCount();

		// get selected items
		Vector names = new Vector();
		for (int i = 0; i<count ; i++)
		{
			if (trackList.isItemChecked(i+headerCount))
			{
				Object o = trackAdapter.getItem(i);
				if (o != null)
				{
					RouteItemWrapper route = (RouteItemWrapper)o;
					names.addElement(route.getTrack());
				}
			}				
		}
		
		if (names.size() == 0)
		{
			host.showInfoDialog("Select Tracks", 
					"Please select tracks you want to delete.", null);
			host.showDialog(1);		
			return;
		}

		host.showProgress("Deleting selected Tracks.", 
					"Please wait while we delete selected tracks ...");
		host.showDialog(3);
		
		pendingTask = 
			new BatchTask(this, 3);
		// Operation 3 with the TrackFolder objects; onTracksDeleted then rebuilds the list for
		// selectedDay.
		pendingTask.prepareFolders(names);
		new Thread(pendingTask).start();
	}

	// 0 days, 1 maps, 2 tracks, 3 track map, 4 summary, 5 analysis,
	// 6 waypoints, 7 expandable track list, -1 none
	public int getCurrentViewType() 
	{
		int viewType = -1;
		// Pages are matched by reference, so the options page and any page not listed here give
		// -1.
		View active = getCurrentView();
		if (active != null)
		{
			if (dayFrame == active)
				viewType = 0;
			else if (mapFrame == active)
				viewType = 1;
			else if (trackList == active)
				viewType = 2;
			else if (trackMapView == active)
				viewType = 3;
			else if (summaryView == active)
				viewType = 4;
			else if (analysisView == active)
				viewType = 5;
			else if (waypointFrame == active)
				viewType = 6;
			else if (expandableTrackList == active)
				viewType = 7;
		}
		return viewType;
	}

	View getDaynameListViewEditFooter() 
	{
		// Built once with the constructor's inflater, and has no parent until showDayList adds it
		// as a footer.
		if (dayEditFooter == null)
		{
			dayEditFooter = layoutInflater.inflate(LayoutIds.two_horizontal_buttons, null);
			Button first = (Button)dayEditFooter.findViewById(ViewIds.leftButton);
			first.setText("Delete");
			first.setOnClickListener(new DeleteDaysClickListener(this));
			Button second = (Button)dayEditFooter.findViewById(ViewIds.rightButton);
			second.setText("Cancel");
			second.setOnClickListener(new CancelDaysDeleteClickListener(this));
		}
		return dayEditFooter;
	}
	
	View getMapnameListViewEditFooter()
	{
		if (mapEditFooter == null)
		{
			mapEditFooter = layoutInflater.inflate(LayoutIds.two_horizontal_buttons, null);
			Button first = (Button)mapEditFooter.findViewById(ViewIds.leftButton);
			first.setText("Delete");
			first.setOnClickListener(new DeleteMapsClickListener(this));
			Button second = (Button)mapEditFooter.findViewById(ViewIds.rightButton);
			second.setText("Cancel");
			second.setOnClickListener(new CancelMapsDeleteClickListener(this));
		}
		return mapEditFooter;
	}
	
	View getOptionsView()
	{
		// The page is built once; later calls return the same view.
		if (optionsAdapter == null)
		{
			Context context = getContext();
			optionsAdapter = 
				new OptionsView(context);
			optionsAdapter.setSaveCallback(optionsCallback);
			optionsAdapter.setCancelCallback(optionsCallbackAlt);
			optionsView = optionsAdapter.getView();
			addPage(optionsView, new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			
		}
		return optionsView;
	}
	
	public void showTracksView()
	{
		// Analyzes the checked rows, with forEdit false.
		startAnalysis(false, false, false);
	}

	public void showTracksForEdit()
	{
		// Same as showTracksView except forEdit, which reaches the result handler through
		// analysisPending.
		startAnalysis(true, false, false);
	}

	public int restoreView() 
	{
		int viewIndex = -1;
		
		// The top entry is discarded and the one beneath it is shown. With no entry below, or a -1
		// below, the result is -1 and nothing changes. This calls setDisplayedChild directly, so
		// nothing new is pushed and the map resume in showView is skipped.
		if (!viewHistory.isEmpty())
		{
			viewHistory.pop();
			if (!viewHistory.isEmpty())
			{
				viewIndex = (Integer) viewHistory.peek();
				if (viewIndex != -1)
				{
					setDisplayedChild((Integer) viewIndex);
					host.onViewChanged();
				}
			}
		}
		return viewIndex;
	}

	public void stopWaypointEdit() 
	{
		if (trackMapView != null)
			trackMapView.stopTracking();
	}

	public void startTracking() {
		ActivityWithBuiltInDialogs host = 
			(ActivityWithBuiltInDialogs)getContext();
		// GPS has to be enabled before the tracking controller is used.
		if (!GpsFixer.isGpsEnabled(host))
		{
			// inform user gps is disabled.
			host.showInfoDialog("GPS Disabled", 
							"GPS is disabled. Please enable GPS for tracking.",
							null);
			host.showDialog(1);
		}
		else
		{
			getTrackingController().startTracking((String)selection.first, (String)selection.second);		
		}
	}

	public void stopTracking() {
		getTrackingController().start();
	}

	public void toggleSelectAll() {
		// Every row is set to the box's state, offset by the header count as in startAnalysis.
		// Requires the track list to have been built.
		boolean value = selectAllBox.isChecked();
		Context context = getContext();
		int count = trackAdapter.getCount();
		int headerCount = trackList.getHeaderViewsCount();

		for (int i = 0; i<count ; i++)
			trackList.setItemChecked(i + headerCount, value);						
	}

	public void showOptions() {
		View v = getOptionsView();
		Integer index = (Integer)v.getTag();
		if (index != null)
			showView((int)index);	
	}

	public void stopPlayback() 
	{
		if (trackMapView != null)
			trackMapView.startTracking();
	}

	public void showDayTracks() 
	{
		// Opens the day list for the current selection in plain mode.
		View v = showDayList(
				(String)selection.first,
				(String)selection.second, false);
		Integer viewIndex = (Integer)v.getTag();
		if (viewIndex != null)
			showView(viewIndex.intValue());					
	}

	public void generateTracks() 
	{
		String key = (String)selection.first;
		String label = (String)selection.second;
		
		ActivityWithBuiltInDialogs mapBrowser = 
			(ActivityWithBuiltInDialogs)getContext();
		// Dialog 1 is shown before the importer thread starts; the importer reports back through
		// onDone.
		mapBrowser.showInfoDialog("Generating tracks", "Please wait!!", null);
		mapBrowser.showDialog(1);

		TrackImporter importer = 
			new TrackImporter(key, label, this);
		new Thread(importer).start();
	}

	public void cancelPending() 
	{
		boolean runningTask = false;
		TrackNavigatorActivity mapBrowser = 
			(TrackNavigatorActivity)getContext();
		
		stopWaypointEdit();
		String message = "";
		

		// Each running task is refreshed and dropped. message keeps the label of the last one
		// found: with both a track load and a GPS fix running, it reads " WayPoint Creation ".
		if (trackLoader != null)
		{
			trackLoader.refresh();
			trackLoader = null;
			message = " Track view ";
			runningTask = true;
		}
		if (analysisTask != null)
		{
			analysisTask.refresh();
			analysisTask = null;
			message = " Track analysis ";
			runningTask = true;
		}
		if (waypointTask != null)
		{
			waypointTask.refresh();
			waypointTask = null;
			message = " WayPoint Save/Edit ";
			runningTask = true;
		}
		if (locatorTask != null)
		{
			locatorTask.refresh();
			locatorTask = null;			
			message = " WayPoint Creation ";
			runningTask = true;					
		}
		// Export and tracking are stopped without setting runningTask, so they produce no toast on
		// their own.
		if (exportController != null)
		{
			exportController.cancelExport();
			exportController = null;
		}
	 			
		if (trackingController != null)
		{
			trackingController.stop();
			trackingController = null;
		}

		
		// Dialog 0 is dismissed whether or not a task was running.
		try
		{
			mapBrowser.dismissDialog(0);
		}catch (Exception e)
		{}
		
		if (runningTask)
			Toast.makeText(mapBrowser, 
			message + "cancelled due to activity pause by system.", Toast.LENGTH_LONG).show();
		
	}

	public void resumeWaypointTasks() 
	{
		TrackNavigatorActivity mapBrowser = 
			(TrackNavigatorActivity)getContext();
		exportController = new TrackExportController(mapBrowser, exportDialogListener);
		// The new controller is kept only when pollExportStatus returns true, so cancelPending
		// later cancels it only in that case.
		if (!exportController.pollExportStatus())
			exportController = null;
	}

	public void resumePlayback() 
	{
		if (trackMapView != null)
			trackMapView.showControls();
	}

	public void zoomInMap() 
	{
		if (trackMapView.mapView != null)
			trackMapView.mapView.loadWayPoints();
	}

	public void zoomOutMap() 
	{
		if (trackMapView.mapView != null)
			trackMapView.mapView.loadPois();
	}

	public void searchPois()
	{
		if (trackMapView != null)
			trackMapView.showSearchDialog();
	}

	public void hideTrack() 
	{
		if (trackMapView != null)
			trackMapView.hideControls();
	}

	public boolean isTrackViewPlaying() 
	{
		// The && means dismissOverlays is called only while the map page is current.
		return ((getCurrentViewType() == 3) &&
					(trackMapView.mapView.dismissOverlays()));
	}

	public void showWaypointMenu() 
	{
		ActivityWithBuiltInDialogs host = 
			(ActivityWithBuiltInDialogs)getContext();
		// Opens pick dialog 5, and the choice goes to waypointChoiceCallback; onOptionsResult
		// closes the dialog.
		host.showPickChoicesDialog(ActivityWithBuiltInDialogs.locationChoices, "Select how you want to create Way Point", 
				waypointChoiceCallback, null, 0);
		host.showDialog(5);		
	}

}
