/*
 * Drives one track-map screen whose action-bar menu changes with the navigator's current view
 * type. onCreate reads the "mode" extra: "mm" opens the map named by the "key" and "name" extras,
 * "tm" opens the map list, and any other value finishes with a toast. onCreateOptionsMenu adds
 * every item once. Each onPrepareOptionsMenu then hides all managed ids and shows the subset for
 * the current view. toggleRecording stores the requested recording state in slot 0 and invalidates
 * the menu, so updateRecordButton can label the action-bar record button before the running flag
 * changes. Status and download callbacks are posted to the UI thread as DialogMessageUpdater
 * tasks.
 */
package milator.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import java.util.Enumeration;

import milator.chart.MercPoint;
import milator.network.DownloadListener;
import milator.network.StatusListener;
import milator.tracker.TrackManager;
import milator.tracker.ZoomTrack;
import milator.tracks.AppEdition;
import milator.tracks.TrackResultListener;
import milator.util.FileUtil;
import milator.util.IntList;

public class HelloActivity extends TrackNavigatorActivity implements TrackResultListener,
		DownloadListener, StatusListener
{	
	private static float mapScale = 1024.0F;

	/**
	 * Target of onTrackResult, which moves its draw position to the track's first point and
	 * installs the track.
	 */
	ZoomHandler mapView = null;
		
	/**
	 * Assigned in setupActionBarView; until then updateRecordButton leaves the record button
	 * alone.
	 */
	Button	recordButton = null;
	
	/**
	 * Lazy cache filled by getManagedMenuIds on first use.
	 */
	private	int[]	menuIds = null;
	/**
	 * -1 means nothing pending. Slot 0 is 0 after a requested start and 1 after a requested stop;
	 * applyReadyMenu clears all three once it has drawn the button.
	 */
	private int slot0 = -1, slot1 = -1, slot2 = -1;

	ProgressDialog progressDialog = null;
	private Dialog dialog = null;

	/**
	 * Both extras must be non-empty, otherwise the activity finishes. The map is shown before
	 * setSelection, and the returned view's tag, when present, picks the view to activate.
	 */
	private void 	loadFromBundle(Bundle bundle)
	{
		String mapCode = bundle.getString("key");
		String mapName = bundle.getString("name");
	
		if (mapCode == null || mapCode.equals("") ||
			mapName == null || mapName.equals(""))
		{
			finishWithMissingMapName();
		}
		else
		{
			View	view = navigator.showTrackMap(mapCode);
			navigator.setSelection(mapCode, mapName);
			// A null tag skips showView; any other tag is cast to Integer.
			Integer	viewId = (Integer) view.getTag();
			if (viewId != null)
				navigator.showView(viewId.intValue());
		}
	}
	
	/**
	 * Menu mapping: Re-Analyze passes (false, true), Stats passes (false, false), Summary passes
	 * (true, false); the third argument is always false here.
	 */
	private void 	runAnalysis(boolean quick, boolean rebuild)
	{
		navigator.startAnalysis(quick, rebuild, false);
	}

	/**
	 * An index outside 0..2 returns -1, the same value as an unset slot.
	 */
	private int		getSlot(int slot)
	{
		int	value = -1;
		switch (slot)
		{
		case	0:
			value = slot0;
			break;
		
		case	1:
			value = slot1;
			break;
			
		case	2:
			value = slot2;
			break;
			
		default:
			break;
		}
		
		return value;
	}
	
	/**
	 * Ids missing from the menu are skipped, so id 21 can be listed even when the verbose build
	 * never added it.
	 */
	private void 	setItemsVisible(Menu menu, int[] items, boolean visible)
	{
		for (int item : items) {
			MenuItem mitem = menu.findItem(item);
			if (mitem == null) continue;
			mitem.setVisible(visible);
		}
	}
	
	private void	setManagedItemsVisible(Menu menu, boolean visible)
	{
		int[] items = getManagedMenuIds();
		setItemsVisible(menu, items, visible);
	}
	
	/**
	 * Used for view type 1. The Edit item's title follows isMapListEditing, so one item both
	 * starts and cancels map-list editing through toggleMapListEdit.
	 */
	private void	applyEditMenu(Menu menu)
	{
		setManagedItemsVisible(menu, false);
		
		int[] setToVisible = { 12, 11, MENU_EXIT };
		setItemsVisible(menu, setToVisible, true);
		
		MenuItem item = menu.findItem(12);
		if (item != null)
		{
			if (navigator.isMapListEditing())
				item.setTitle("Cancel-Edit");
			else
				item.setTitle("Edit");
		}		
	}

	/**
	 * Used for view type 0. Same pattern as applyEditMenu, but it uses item 13 and the day-list
	 * editing state, and toggleDayList handles the click.
	 */
	private void	applyAltEditMenu(Menu menu)
	{
		setManagedItemsVisible(menu, false);
		
		int[] setToVisible = { 13, 11, MENU_EXIT };
		setItemsVisible(menu, setToVisible, true);
		
		MenuItem item = menu.findItem(13);
		if (item != null)
		{
			if (navigator.isDayListEditing())
				item.setTitle("Cancel-Edit");
			else
				item.setTitle("Edit");
		}		
	}

	/**
	 * Used for view type 2; shows the track actions and leaves the waypoint and recording items
	 * hidden.
	 */
	private void 	applyTrackMenu(Menu menu)
	{
		setManagedItemsVisible(menu, false);
		int[] setToVisible = { MENU_EXIT, MENU_PLAY, MENU_VIEW, 
								MENU_REPORTS, 
								MENU_SUMMARY, MENU_EXPORT, OPTIONS_ACTION, DELETE_ACTION, 
								MENU_ANALYSIS, MENU_EXPORTAUTO };
		setItemsVisible(menu, setToVisible, true);
	}
	
	/**
	 * Does nothing while getPickChoicesDialog() returns true; otherwise it stops playback.
	 */
	final void	saveRecording()
	{
		if (getPickChoicesDialog())
		{
			return;
		}
		
		navigator.stopPlayback();
	}
	
	/**
	 * Used for view type 3, the only view that re-enables the custom action-bar view. Verbose
	 * builds add the AddTracks item (21).
	 */
	private void 	applyReadyMenu(Menu menu)
	{
		setHomeEnabled(true);
		setManagedItemsVisible(menu, false);
		if (FileUtil.verbose) {
			int[] setToVisible = { MENU_REPLAY, MENU_CLEAR, 
							POI_ACTION, OPTIONS_ACTION, 
							MENU_WAYPOINT, MENU_WAYPOINT_MANAGE, 
							DISTBEARING, MENU_RELOAD_ALTTRACK };
			setItemsVisible(menu, setToVisible, true);
		} else {
			int[] setToVisible = { MENU_REPLAY, MENU_CLEAR, 
									POI_ACTION, OPTIONS_ACTION, 
									MENU_WAYPOINT, MENU_WAYPOINT_MANAGE, 
									DISTBEARING };
			setItemsVisible(menu, setToVisible, true);
		}
		
		updateRecordButton(menu);			
		
		// Must run after updateRecordButton, because that method reads slot 0; a requested state
		// therefore affects only one menu preparation.
		resetSlots();
	}

	private void updateRecordButton(Menu menu)
	{
		if (recordButton != null)
		{
			boolean isRunning = TrackManager.isRunning();
			// slot 0 holds the recording state requested by toggleRecording()
			int	slot0 = getSlot(0);
			// Shows Record when tracking is off and no start is pending, or when a stop is
			// pending. Example: toggleRecording starts tracking and sets slot 0 to 0; even if
			// isRunning() is still false, the test fails and the button reads Stop.
			if ((!isRunning && slot0 != 0) || slot0 == 1)
			{
				recordButton.setText("Record");
				int startrecIcon = AppEdition.isHd() ? DrawableIds.bb_startrec : DrawableIds.startrec;
				recordButton.setCompoundDrawablesWithIntrinsicBounds(0, startrecIcon, 0, 0);
			}
			else
			{
				recordButton.setText("Stop");
				int stoprecIcon = AppEdition.isHd() ? DrawableIds.bb_stoprec : DrawableIds.stoprec;
				recordButton.setCompoundDrawablesWithIntrinsicBounds(0, stoprecIcon, 0, 0);
				// Current Stats is shown only alongside Stop; the managed hiding at the start of
				// applyReadyMenu keeps it hidden otherwise.
				MenuItem item = menu.findItem(MENU_TRACK_STATS);
				if (item != null)
				{
					item.setVisible(true);
				}
			}
		}
	}
	
	private void	resetSlots()
	{
		slot0 = slot1 = slot2 = -1;
	}
	
	/**
	 * Ignored while busy. The requested state goes into slot 0 before supportInvalidateOptionsMenu()
	 * so the record button follows the user's action rather than the running flag.
	 */
	final void toggleRecording()
	{
		// Returns without starting or stopping anything and without touching the menu.
		if (getPickChoicesDialog()) {
			return;
		}

		if (!TrackManager.isRunning())
		{
			navigator.startTracking();
			// 0 marks a requested start; the stop branch stores 1.
			setSlot(0, 0);
			supportInvalidateOptionsMenu();
		}
		else
		{
			navigator.stopTracking();
			setSlot(0, 1);
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * The Clear menu item ends waypoint editing through the navigator.
	 */
	private void	clearTrack()
	{
		navigator.stopWaypointEdit();
	}
	
	@Override
	public void	onFinished()
	{
		showStatus("Download Successful.");
	}
	
	/**
	 * An index outside 0..2 is ignored.
	 */
	public void setSlot(int index, int v)
	{
		switch (index)
		{
		case	0:
			slot0 = v;
			break;

		case	1:
			slot1 = v;
			break;

		case	2:
			slot2 = v;
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onStatus(String status)
	{
		showStatus(status);
	}
	
	@Override
	public void onError(String error, int status)
	{
		showStatus(error);
	}
	
	/**
	 * All three listener callbacks route through here; runOnUiThread runs DialogMessageUpdater on
	 * the UI thread whichever thread delivers the status.
	 */
	private void showStatus(String status)
	{
		runOnUiThread(new DialogMessageUpdater(this, status));
	}
	
	@Override
	public void onDownloadComplete(String tempFileName, boolean isTile, String mapCode)
	{
	}
	
	/**
	 * Errors and null tracks are ignored. An empty track still becomes the unique track and is
	 * refreshed, but the draw position stays where it was.
	 */
	@Override
	public void	onTrackResult(ZoomTrack track, boolean isError,
		String errorMsg)
	{
		if (!isError && track != null)
		{
			Enumeration elements = track.getElements();
			int zoom = track.getZoom();
			if (elements.hasMoreElements())
			{
				MercPoint point = (MercPoint) elements.nextElement();
				mapView.setDrawPosition(point, zoom);
			}

			mapView.setUniqueTrack(track);
			mapView.refresh();
		}
	}
		
	/**
	 * Opens the map list with showMapList(false) and activates the view id stored in its tag, when
	 * there is one.
	 */
	public void	showCurrentView()
	{
		Integer	viewIdObj = (Integer) navigator.showMapList(false).getTag();
		if (viewIdObj != null)
		{
			int viewId = viewIdObj.intValue();
			navigator.showView(viewId);
		}
	}
	
	@Override
	protected void initViews()
	{
		// Hides the title and installs the custom button bar built by setupActionBarView.
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		setupActionBarView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		// Expects extras with a non-null "mode"; HomeScreenActivity launches this screen with mode
		// "tm".
		Bundle extras = getIntent().getExtras();
		String mode = extras.getString("mode");
		if (mode.equals("mm"))
			loadFromBundle(extras);
		else if (mode.equals("tm"))
				showCurrentView();
			else
				finishWithMissingMapName();
	}
	
	/**
	 * These ids, together with the literals 12, 13 and 21, must stay distinct, because
	 * onOptionsItemSelected switches on them and findItem looks them up.
	 */
	private final static int MENU_REPLAY = 0;
	private final static int MENU_CLEAR = 1;
	private final static int MENU_REPORTS = 4;
	private final static int MENU_ANALYSIS = 3;
	private final static int POI_ACTION = 19;
	private final static int MENU_TRACK_STATS = 20;
	private final static int MENU_WAYPOINT = 16;
	private final static int MENU_WAYPOINT_MANAGE = 15;
	private final static int DISTBEARING = 17;
	private final static int MENU_EXPORTAUTO = 9;
	private final static int OPTIONS_ACTION = 11;
	private final static int DELETE_ACTION = 14;
	private final static int MENU_EXPORT = 8;
	private final static int MENU_SUMMARY = 5;
	private final static int MENU_VIEW = 6;
	private final static int MENU_PLAY = 7;
	private final static int MENU_EXIT = 9999;
	private final static int MENU_RELOAD_ALTTRACK = 21;
	
	@Override
	public boolean	onCreateOptionsMenu(Menu menu)
	{
		// Every item starts out visible; onPrepareOptionsMenu decides what is shown for each view
		// type.
		menu.add(0, MENU_REPLAY, 0, "Replay");
		menu.add(0, MENU_CLEAR, 0, "Clear");
		
		menu.add(0, MENU_TRACK_STATS, 0, "Current Stats");
		menu.add(0, POI_ACTION, 0, "Search POIs");

		menu.add(0, MENU_WAYPOINT, 0, "New WayPoint");
		menu.add(0, MENU_WAYPOINT_MANAGE, 0, "View WayPoints");
		menu.add(0, DISTBEARING, 0, "Dist/Bearing");
		
		menu.add(0, MENU_PLAY, 0, "Play");
		menu.add(0, MENU_VIEW, 0, "View");
		menu.add(0, MENU_REPORTS, 0, "Stats");
		menu.add(0, MENU_SUMMARY, 0, "Summary");
		menu.add(0, MENU_EXPORT, 0, "Export");
		menu.add(0, OPTIONS_ACTION, 0, "Options");		
		menu.add(0, DELETE_ACTION, 0, "Delete");
		menu.add(0, MENU_ANALYSIS, 0, "Re-Analyze");
		menu.add(0, MENU_EXPORTAUTO, 0, "Re-Export");
		menu.add(0, 12, 0, "Edit");
		menu.add(0, 13, 0, "Edit");

		addHomeMenuItem(menu);
		
		// Matches the verbose-only id 21 in getManagedMenuIds and applyReadyMenu.
		if (FileUtil.verbose) {
			menu.add(0, 21, 0, "AddTracks");
		}		
		
		return true;
	}
	
	private void	setHomeEnabled(boolean enabled)
	{
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(enabled);		
	}

	void	showToast(String msg)
	{
		if (msg != null)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Unhandled ids return false so the framework can keep dispatching. The home and exit items
	 * return their helper's result instead of true.
	 */
	@Override
	public boolean	onOptionsItemSelected(MenuItem item)
	{
		boolean	rc = true;
		
		switch (item.getItemId())
		{
		case MENU_REPLAY:
			navigator.showDayTracks();
			break;
		
		case MENU_CLEAR:
			clearTrack();
			break;
	
		case MENU_ANALYSIS:
			runAnalysis(false, true);
			break;

		case MENU_REPORTS:
			runAnalysis(false, false);
			break;
		
		case MENU_PLAY:
			navigator.playTracks();
			break;
			
		case MENU_VIEW:
			navigator.viewTracks();
			break;

		case MENU_SUMMARY:
			runAnalysis(true, false);
			break;
		
		case MENU_EXPORT:
			navigator.exportTracks(false);
			break;
		
		case OPTIONS_ACTION:
			navigator.showOptions();
			break;

		case DELETE_ACTION:
			navigator.deleteSelectedTracks();
			break;
			
		case MENU_EXPORTAUTO:
			navigator.exportTracks(true);
			break;
			
		case 12:
			navigator.toggleMapListEdit();
			break;	
		
		case 13:
			navigator.toggleDayList();
			break;	
			
		case MENU_WAYPOINT:
			navigator.showWaypointMenu();
			break;
			
		case MENU_WAYPOINT_MANAGE:
			navigator.zoomInMap();
			break;
			
		case DISTBEARING:
			navigator.pauseTrackView();
			break;
			
		case POI_ACTION:
			navigator.searchPois();
			break;
		
		case MENU_TRACK_STATS:
			navigator.analyzeLastTrack();
			break;
			
		case MENU_EXIT:
			rc = startHomeScreen(this);
			break;
		
		case android.R.id.home:
			rc = getKeyInputDialog();
			break;
			
		case 21:
			navigator.generateTracks();
			break;

		default:
			rc = false;
			break;
		}
		
		return rc;
	}

	/**
	 * View types: 1 is map-list edit, 0 is day-list edit, 2 is track actions, 3 is
	 * ready/recording. Types 4, 5 and any unknown type show only the exit item. Only type 3 leaves
	 * the custom action-bar view enabled.
	 */
	@Override
	public boolean	onPrepareOptionsMenu(Menu menu)
	{
		int	viewId = navigator.getCurrentViewType();
		if (viewId == 1)
		{
			applyEditMenu(menu);
			setHomeEnabled(false);
		}
		else if (viewId == 0)
		{
			applyAltEditMenu(menu);
			setHomeEnabled(false);
		}
		else if (viewId == 4 ||
			viewId == 5)
		{
			setManagedItemsVisible(menu, false);
			setDefaultMenu(menu);
			setHomeEnabled(false);
		}
		else if (viewId == 2)
		{
			applyTrackMenu(menu);
			setHomeEnabled(false);
		}
		else if (viewId == 3)
		{
			applyReadyMenu(menu);
		}
		else
		{
			setManagedItemsVisible(menu, false);
			setDefaultMenu(menu);
			setHomeEnabled(false);
		}
		
		return true;
	}

	private void 	setDefaultMenu(Menu menu)
	{
		int[] items = { MENU_EXIT };
		setItemsVisible(menu, items, true);
	}

	// ids of all menu items whose visibility is switched per view type
	private int[]	getManagedMenuIds()
	{
		// Built once. FileUtil.verbose is read only on this first call, so whether id 21 is
		// managed is fixed from then on.
		if (menuIds == null)
		{
			IntList	indexes = new IntList();
			indexes.append(MENU_REPLAY);
			indexes.append(MENU_CLEAR);
			
			indexes.append(MENU_TRACK_STATS);
			indexes.append(POI_ACTION);
			
			indexes.append(MENU_WAYPOINT);
			indexes.append(MENU_WAYPOINT_MANAGE);
			indexes.append(DISTBEARING);	
			indexes.append(MENU_PLAY);
			indexes.append(MENU_VIEW);
			indexes.append(MENU_REPORTS);
			indexes.append(MENU_SUMMARY);
			indexes.append(MENU_EXPORT);
			indexes.append(OPTIONS_ACTION);
			indexes.append(DELETE_ACTION);
			indexes.append(MENU_ANALYSIS);
			indexes.append(MENU_EXPORTAUTO);
			
			indexes.append(12);
			indexes.append(13);
			
			indexes.append(MENU_EXIT);
			if (FileUtil.verbose) {
				indexes.append(21);
			}
				

			// Copies the IntList into a plain array so later calls return the cached array without
			// rebuilding it.
			int	size = indexes.size();
			menuIds = new int[size];
			for (int i = 0; i < size; i++)
			{
				menuIds[i] = indexes.getElement(i);
			}
		}
		
		return	menuIds;
	}

	/**
	 * Used for both an empty map key or name and an unrecognised mode.
	 */
	private void	finishWithMissingMapName()
	{
		Toast.makeText(this,
			"Map name not specified for starting the activity.",
			Toast.LENGTH_LONG).show();
		finish();
	}

	private void setupActionBarView()
	{	
		LayoutInflater	inflater = this.getLayoutInflater();
		// Inflates the button bar and attaches it right-aligned as the action bar's custom view;
		// setHomeEnabled later toggles its display per view type.
		View view = inflater.inflate(LayoutIds.action_view_map_bar, null);
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		ActionBar	ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(view, params);
		recordButton = (Button) view.findViewById(ViewIds.recordButton);
		recordButton.setOnClickListener(new RecordClickListener(this));
		recordButton.setOnLongClickListener(new RecordLongClickListener(this));

		Button viewPoiBtn = (Button) view.findViewById(ViewIds.viewPoisButton);
		viewPoiBtn.setCompoundDrawablesWithIntrinsicBounds(0, 
				AppEdition.isHd() ? DrawableIds.bb_view_pois_icon : DrawableIds.view_pois_icon, 0, 0);
		viewPoiBtn.setOnClickListener(new ZoomOutClickListener(this));
		viewPoiBtn.setOnLongClickListener(new PoiLongClickListener(this));
		Button myLocation = (Button) view.findViewById(ViewIds.myLocationButton);
		myLocation.setOnClickListener(new SaveRecordingClickListener(this));
		myLocation.setOnLongClickListener(new MyLocationLongClickListener(this));
		
		// The HD edition uses its own icons (chosen above) and white text on all three buttons.
		if (AppEdition.isHd()) {
			recordButton.setTextColor(Color.WHITE);
			viewPoiBtn.setTextColor(Color.WHITE);
			myLocation.setTextColor(Color.WHITE);
		}
	}

}
