/*
 * Shows the app's start menu as a list of ActivationItems and dispatches each click by the item's
 * code to another activity, a dialog or a TrackExportController. onCreate builds the list and then
 * asks for acceptance of the terms of service unless UserOptions already reports isTrackOnStart.
 * The controller started by code 4 is cancelled on pause and on state save. On resume a fresh
 * controller polls its status and is kept only while work is in progress. Edition checks decide
 * whether the update and purchase items appear and how updates are offered.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.dungeons.Dungeons;

import milator.tracks.AppEdition;
import milator.tracks.ServerClient;
import milator.tracks.UserOptions;

public class HomeScreenActivity extends ActivityWithBuiltInDialogs 
            implements AdapterView.OnItemClickListener {   
	private	TrackListAdapter	menuAdapter = null;
	
	/**
	 * Passed to every TrackExportController this screen creates.
	 */
	HomeStartClickListener		callback = new HomeStartClickListener(this);
	/**
	 * Non-null only between startUpdateCheck or a successful resume poll and the next
	 * stopUpdateCheck.
	 */
	TrackExportController				updateTask = null;	
	
	/**
	 * The three listeners answer the Yes, No and TOS buttons of the terms dialog, in that order.
	 */
	DialogInterface.OnClickListener	acceptTosListener = new TrackOnStartClickListener(this);	
	DialogInterface.OnClickListener	declineTosListener = new HomeExitClickListener(this);	
	DialogInterface.OnClickListener	readTosListener = new HomeBrowseClickListener(this);	
	
	/**
	 * Dispatches on the item's code rather than its position, because codes 6 and 8 appear only in
	 * some editions and shift the rows below them. A null item is ignored, and codes not listed do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view,
		int position, long id) 
	{
		ListAdapter adapter = (ListAdapter) parent.getAdapter();
		Object	itemObj = adapter.getItem(position);
		if (itemObj == null)
		    return;
		
		ActivationItem	item = (ActivationItem) itemObj;
		int activationCode = item.getCode();
		if (activationCode == 0)
		{
		    Intent i = new Intent(HomeScreenActivity.this, MapnameScreen.class);
		    startActivity(i);
		}
		else if (activationCode == 1)
		{
		    Intent i = new Intent(HomeScreenActivity.this, MapnameDownloadScreen.class);
		    startActivity(i);
		}
		else if (activationCode == 2)
		{
		    Intent intent = new Intent(HomeScreenActivity.this, HelloActivity.class);
		    intent.putExtra("mode", "tm");
		    startActivity(intent);
		}
		else if (activationCode == 3)
		{
		    showOptions();
		}
		else if (activationCode == 4)
		{
		    startUpdateCheck();
		}
		else if (activationCode == 5)
		{
		    showSeasonSummary();
		}
		else if (activationCode == 6)
		{
		    checkForUpdates();
		}
		else if (activationCode == 7)
		{
		    showHelp();
		}
		else if (activationCode == 8)
		{
		    startPurchaseScreen();
		}
	}   		

	/**
	 * Non-website builds get an info dialog. Website builds ask ServerClient for an update URL for
	 * the installed version name and open it with ACTION_VIEW.
	 */
	private void	checkForUpdates()
	{
	    if (!AppEdition.isWebsiteBuild())
	    {
    		String msg = "Please check AppWorld for updates.";
    		showInfoDialog(
    				"Update", msg, (DialogInterface.OnClickListener) null);
    		// The dialog content is set first; showDialog(1) then displays it. Ids 8 and 9 below
    		// follow the same pattern.
    		showDialog(1);
	    } else {
	    	String version = getVersion();
	    	String updateUrl = ServerClient.getInstance().fetchSoftwareUpdate(version);
	    	Intent i = new Intent(Intent.ACTION_VIEW);
	    	i.setData(Uri.parse(updateUrl));
	    	startActivity( i );
	    }
	}

        /**
         * Skipped once isTrackOnStart() is true. Otherwise the message embeds the terms URL from
         * ServerClient and shows as three-button dialog 8.
         */
        private void	showTermsIfNeeded()
	{
	    UserOptions options = UserOptions.getInstance();
	    if (options.isTrackOnStart())
	    {
	        return;
	    }	
	
	    String msg = "You must accept terms of service to use this software. " +
	    		"You can read the terms either by clicking on the following \"TOS\" button. " +
	    		"The terms of service can also be accessed at " + ServerClient.getInstance().getTermsUrl() + ".";
	    showThreeButtonDialog(
	            "Terms of Service", msg, "Yes", "No", "TOS", 
	            acceptTosListener, declineTosListener, readTosListener);
	    showDialog(8);
	}	

	private String	getCopyrightText()
	{
		return "Copyright \u00a9 2009-2011 Example Co LLC, " + 
			"Portions copyright 2005-11 Sample Terrain Inc., " + 
			"All Rights Reserved.";
	}

	@Override
	protected	void		initViews()
	{
	    // The home screen is the root, so no up arrow is shown.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The list view is built in code rather than inflated; the terms check runs last, after
	    // the content is set.
	    super.onCreate(savedInstanceState);
	
	    setTitle("Welcome to MilaTor");

	    ListView menu = new ListView(this);

	    menuAdapter = buildMenuAdapter();
	    menu.setAdapter(menuAdapter);        
	    menu.setOnItemClickListener(this);
	
	    setContentView(menu);
	
	    showTermsIfNeeded();
	}   
	    
	@Override
	public boolean	onOptionsItemSelected(MenuItem item)
	{
		boolean	rc = true;
	
		switch (item.getItemId())
		{
		case android.R.id.home:
			rc = handleHomeButton();
			break;
	
		default:
			rc = false;
		}
	
		return rc;
	}
	
	@Override
	protected void onPause()
	{
	    // Cancels the running task before the activity pauses; onResume polls again.
	    stopUpdateCheck();
	    super.onPause();
	}
	
	private void	stopUpdateCheck()
	{
	    if (updateTask != null)
	    {
	        updateTask.cancelExport();        
	        updateTask = null;
	    }
	}

	/**
	 * Creates a new controller on each click of item 4 and asks it to confirm exporting
	 * everything.
	 */
	private void	startUpdateCheck()
	{       
	    updateTask = new TrackExportController(this, callback);         
	    updateTask.confirmExportAll(false);
	}
	
	@Override
	protected void onResume()
	{
	    startUpdateCheckOnResume();
	    super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    // Cancels the task here as well, so it is stopped before the state is saved.
	    stopUpdateCheck();
	    super.onSaveInstanceState(outState);
	}
	
    /**
     * A controller is created only to ask pollExportStatus whether work is in progress, and is
     * dropped when none is.
     */
    private void startUpdateCheckOnResume() {
        updateTask = new TrackExportController(this, callback);
        boolean isInProgress = updateTask.pollExportStatus();
        if (!isInProgress) {
            updateTask = null;
        }
    }
	
    /**
     * Example: title "Foo" and version "2.1" give "Foo (v2.1)"; an unreadable version gives "Foo
     * (v)".
     */
    private String buildVersionTitle() {
        StringBuffer sb = new StringBuffer();
        String version = getVersion();
        String appTitle = getAppTitle();
        ServerClient.getInstance();
        sb.append(appTitle + " (v" + version + ")" );
        return sb.toString();
    }
    
	
	final void showHelp()
	{
		String title = buildVersionTitle();
		String msg = "<table><tr><td><b>Help/Tips</a></td></tr><tr<td><ul> " + 
			"<li>Start by adding your favorite resort via <b>'Add Maps+'</b></li><br>" +
	  	    "<li>For demo videos/help/FAQs visit <a href=\"http://www.trailguide.example\">Trail Guide (trailguide dot example) </a></li><br>" +
	  	    "<li>Open the ski map and press <b>menu button</b> to access all features</li> <br>" +
	  	    "<li>For support email us at <b>support AT trailguide dot example</b>.</a></li><br>" +
	  	    " <li>Select <b>'Help/About Us'</b> to view this message any time.</li><br> " +
	  	    "</ul></td></tr></table>";
		showAboutDialog(title, msg, getCopyrightText(), null); 
		showDialog(9);
	}
	
	/**
	 * Returns the package version name, or the empty string if any exception occurs.
	 */
	public String	getVersion()
	{
		String version = "";
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	public String getAppTitle()
	{	
		return AppEdition.getAppTitle();
	}
	
	private void	startPurchaseScreen()
	{
	    Intent i = new Intent(HomeScreenActivity.this, Dungeons.class);
	    startActivity(i);
	}
	
	/**
	 * Rows in display order: 0 to 5, then 6 for HD or website builds, 8 for purchasable builds,
	 * and 7 always last.
	 */
	TrackListAdapter buildMenuAdapter()
	{
	    TrackListAdapter menuAdapter = new TrackListAdapter(this);
	
	    menuAdapter.add(new ActivationItem(this, (short) 0, "Select Resort"));
	    menuAdapter.add(new ActivationItem(this, (short) 1, "Add Maps+"));
	    menuAdapter.add(new ActivationItem(this, (short) 2, "View Tracks"));
	    menuAdapter.add(new ActivationItem(this, (short) 3, "Options"));
	    menuAdapter.add(new ActivationItem(this, (short) 4, "Export All Tracks"));
	    menuAdapter.add(new ActivationItem(this, (short) 5, "Show Season Summary"));
	    if (AppEdition.isHdOrWebsite())
	    	menuAdapter.add(new ActivationItem(this, (short) 6, "Check For Updates"));
	    if (AppEdition.isPurchasable()) {
	        menuAdapter.add(new ActivationItem(this, (short) 8, "Purchase More Resorts"));
	    }
	    menuAdapter.add(new ActivationItem(this, (short) 7, "Help/About Us"));
	
	    return menuAdapter;
	}

	final void showOptions()
	{
		Intent i = new Intent(HomeScreenActivity.this, OptionsActivity.class);
	
		startActivity(i);
	}
	
	private void showSeasonSummary()
	{
	    Intent i = new Intent(HomeScreenActivity.this, MapnamesForSeasonSummary.class);
	    startActivity(i);
	}

	/**
	 * Reports the home item as handled without doing anything.
	 */
	protected boolean handleHomeButton()
	{
		return true;
	}
}
