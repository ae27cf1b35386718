/*
 * Lets the user choose a map to download from a resort tree shown in a ViewAnimator. Child 0 holds
 * the resort list, or a lone Refresh button when no resort file exists; child 1 holds an
 * expandable list of the selected resort. The tree comes from SessionStore's cache, or is read
 * from the resort file by a MapLoader thread whose result reaches onMapLoaded on the UI thread.
 * Refresh downloads the list through a FetchQueue thread: onResponse writes the file and records
 * the outcome in a RequestOptions, and onRequestsDone posts a MapnameRefreshTask. Pausing or
 * saving state stops the download controller and any refresh; resuming keeps a new controller only
 * while its download is in progress.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import milator.network.FetchQueue;
import milator.network.MapDownloader;
import milator.network.RequestHandler;
import milator.network.RequestOptions;
import milator.tracks.AppEdition;
import milator.tracks.LoadCallback;
import milator.tracks.MapLoader;
import milator.tracks.SessionStore;
import milator.util.FileUtil;
import milator.util.Pair;
import milator.util.Refreshable;
import milator.util.TreeBase;
import milator.util.TreeNode;

public class MapnameDownloadScreen extends ActivityWithBuiltInDialogs
    implements LoadCallback, RequestHandler
{
	/**
	 * Child 0 is the resort list or Refresh button; child 1, once created, is the expandable list
	 * for the selected resort.
	 */
	private ViewAnimator viewAnimator;
	
	/**
	 * Attached to the Refresh button that loadMapList shows when no resort file exists.
	 */
	private	View.OnClickListener	refreshClickListener = new MapnameDownloadClickListener(this);	
	
	/**
	 * Created for each refresh and used as the request context. forceRefresh ends up holding
	 * success, and userAgent collects the error text.
	 */
	private RequestOptions	downloadStatus = null;
	/**
	 * Non-null only while a refresh is outstanding; cancelDownload clears it.
	 */
	FetchQueue	downloadTask = null;
	
	private Refreshable mapListListener = new CancelDownloadCallback(this);
	
    CancelableProgressDialog mapAdapter = null;
	
    private String loadingTitle = "";
	private ExpandableListView.OnChildClickListener childClickListener = new MapnameChildClickListener(this);
	
	Pair mapSource = null;
	
	private String errorTitle = "";
	private String errorMessage = "";

	MapDownloader	networkChecker = null;
	/**
	 * Replaced by showRegistration, startMapLoad and resumeLoader; stopTasks stops it and clears
	 * it.
	 */
	MapDownloadController		loader = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select map to download");
        viewAnimator = new ViewAnimator(this);
        viewAnimator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(viewAnimator);
        // false lets a cached resort tree in SessionStore skip the disk read.
        loadMapList(false);
    }
    
    /**
     * From the detail list it returns to the resort list; from the resort list it finishes. It
     * always reports the event as handled.
     */
    protected	boolean		navigateBack()		{
    	if (viewAnimator.getDisplayedChild() != 0) {
    		viewAnimator.setDisplayedChild(0);
    	} else {
    		finish();
    	}
    	return true;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}

    private final static int MENU_REFRESH		= 0;
    private final static int MENU_REGISTER		= 1;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Back on the detail list returns to the resort list and consumes the key; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			int choice = viewAnimator.getDisplayedChild();
			if (choice != 0)
			{
				viewAnimator.setDisplayedChild(0);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean	onCreateOptionsMenu(Menu menu)
	{
        menu.add(0, MENU_REFRESH, 0, "Refresh");
        // Trial builds get no Register item.
        if (!AppEdition.isTrialBuild())
        	menu.add(0, MENU_REGISTER, 0, "Register");
        addHomeMenuItem(menu);
	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean	rc = true;
	
		switch (item.getItemId())
	    {
		case MENU_REFRESH:
			refreshMapList();
			break;
	        
	    case MENU_REGISTER:
	    	showRegistration();
			break;
	    	
	    // 9999 is the same id HelloActivity names MENU_EXIT and also handles with startHomeScreen.
	    case 9999:
		    rc = startHomeScreen(this);
		    break;
	    
	    case android.R.id.home:
	    	rc = navigateBack();
	    	break;
	        
	    default:
	    	rc = false;
	    }
	
		return rc;
	}	
	
    @Override
    protected void onPause()
    {
    	// Stops work before the activity pauses; onResume reattaches to any download still in
    	// progress.
    	stopTasks();
    	super.onPause();
    }

	@Override
	protected void onResume()
	{
		resumeLoader();
		super.onResume();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	stopTasks();
    }
	
	/**
	 * Each call replaces the current controller with a new one.
	 */
	public void showRegistration()
	{
		loader = new MapDownloadController(this);
		loader.showActivationDialog();
	}
	
	void	startMapLoad(String mapCode, String mapName)
	{
		loader = new MapDownloadController(this);
		loader.confirmMapDownload(mapCode, mapName);
	}
	
	/**
	 * Three paths: the cached tree (unless forceShow), a background load from the resort file
	 * behind progress dialog 3, or a Refresh button when the file is missing.
	 */
	void loadMapList(boolean forceShow) {
		SessionStore sessionStore = SessionStore.getInstance();
		TreeBase settings = sessionStore.getResortTree();
		if (settings != null && forceShow == false)
		{
			showMapList(settings);
		} else
		{
			String root = sessionStore.getResortFile();
			
		    if (FileUtil.exists(root))
		    {
		    	String wait1Message = "Loading from disk.";
				String wait2Message = "Please wait while we load the list of available maps from file...";
				
				showProgress(wait1Message, wait2Message);
				showDialog(3);
			
				// `this` is the LoadCallback, so the result arrives through onLoadFinished.
				MapLoader loader = new MapLoader(root, this);
				Thread t = new Thread(loader);
				t.start();
		     } else
		     {
			    // Replaces every child, so the button becomes child 0 and any detail list is
			    // discarded.
			    viewAnimator.removeAllViews();
				Button b = new Button(this);
				b.setText("Refresh");
				viewAnimator.addView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				viewAnimator.setDisplayedChild(0);
				b.setOnClickListener(refreshClickListener);
		     }
		  }
	   }
	
	final void onMapLoaded(boolean success, 
		TreeBase mapList, String message)
	{
		// The progress dialog may not be showing, and dismissDialog throws for a dialog that was
		// never shown, so the failure is ignored.
		try {
	        dismissDialog(3);
	    } catch (Exception e) {
	    }

		// A successful load with a null tree changes nothing on screen; a failure shows the
		// message in info dialog 1.
		if (success)
		{
			if (mapList != null)
			{
				// Caching the tree lets the next loadMapList(false) skip the disk read.
				SessionStore.getInstance().setResortTree(mapList);
				showMapList(mapList);
			}
		}
		else
		{
		    showInfoDialog(
		    		"Error", message, (DialogInterface.OnClickListener) null);
		    showDialog(1);
		}
	}

	void showMapList(TreeBase mapList)
	{	
	    // Removing all children also drops the detail list, so onResortSelected rebuilds it at
	    // index 1 next time.
	    viewAnimator.removeAllViews();
		
	    ListView listView = buildMapList(mapList);
	
		viewAnimator.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		viewAnimator.getChildCount();
		int index = viewAnimator.indexOfChild(listView);		
		viewAnimator.setDisplayedChild(index);
	}
	
	ListView	buildMapList(TreeBase mapList)
	{
	    ListView listView = new ListView(this);
	    MapnameListAdapter listAdapter = new MapnameListAdapter(this, this);
        listAdapter.setMapList(mapList);
        
        listView.setAdapter(listAdapter);
        
        listView.setOnItemClickListener(new MapnameItemClickListener(this));
        
        return listView;
	}

	/**
	 * A null row is ignored. The first selection creates the expandable list as child 1; later
	 * selections reuse it, swap its root group and notify the adapter. The count test assumes
	 * child 1 can only be that list.
	 */
	public void onResortSelected(ListView parent, View view, int position, long id)
	{
		Object layoutObj = parent.getAdapter().getItem(position);
		if (layoutObj == null)
			return;
		
		TreeNode layout = (TreeNode) layoutObj;
		
		if (viewAnimator.getChildCount() < 2)
		{
			MapnameExpandableAdapter adapter = new MapnameExpandableAdapter(this);
			adapter.setRootGroup(layout);
		
			ExpandableListView listView = new ExpandableListView(this);
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			listView.setAdapter(adapter);
			listView.setOnChildClickListener(childClickListener);
			viewAnimator.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else
		{
		    ExpandableListView listView = (ExpandableListView) viewAnimator.getChildAt(1);
			MapnameExpandableAdapter adapter = (MapnameExpandableAdapter) listView.getExpandableListAdapter();
			adapter.setRootGroup(layout);
			adapter.notifyDataSetChanged();
		}
		viewAnimator.setDisplayedChild(1);
	}
    
	
	/**
	 * Shows cancellable task dialog 0 and starts a fresh FetchQueue on its own thread with a new
	 * RequestOptions as the request's context.
	 */
	final void	refreshMapList()
	{
		String	mapListUrl = SessionStore.getInstance().getResortListUrl();
		
		String wait1Message = "Refreshing map list.";
		String wait2Message = "Please wait while we refresh the list of available maps...";

		showTaskDialog(wait1Message, wait2Message, mapListListener);
		showDialog(0);

		downloadTask= new FetchQueue(this);
		downloadStatus = new RequestOptions();
		// downloadStatus is passed as the context and comes back as the first argument of
		// onResponse.
		downloadTask.addUrl(downloadStatus, mapListUrl);
		
		Thread t = new Thread(downloadTask);
		t.start();
	}
	
	/**
	 * Returns true only if a refresh was outstanding. Dialog 0 is dismissed either way, and any
	 * exception from that is ignored.
	 */
	final boolean cancelDownload()
	{
		boolean isCancelled = false;
		if (downloadTask != null)
		{
			downloadTask.refresh();
			downloadTask = null;
			isCancelled = true;
		}
		
		try {
	        dismissDialog(0);
	    } catch (Exception e) {
	    }
	    
	    return isCancelled;
	}

	/**
	 * Hands the current downloadStatus to MapnameRefreshTask on the UI thread.
	 */
	private void	postDownloadResult()
	{
		runOnUiThread(new MapnameRefreshTask(this, downloadStatus));
	}

	private void	stopTasks()
	{
		if (loader != null)
		{
			loader.onStopDownload();
			loader = null;
		}
		// The toast and dialog cleanup happen only when a refresh was actually cancelled.
		if (cancelDownload())
		{
			Toast.makeText(this, "Map refresh cancelled since activity paused by system.", Toast.LENGTH_LONG).show();
			dismissAllDialogs();
		}
	}

	/**
	 * Keeps the controller only if checkDownloadStatus reports work in progress.
	 */
	private void	resumeLoader()
	{
		loader = new MapDownloadController(this);
		if (!loader.checkDownloadStatus())
		{
			loader = null;
		}
	}

	@Override
	public void onRequestsDone()
	{
		postDownloadResult();
	}
	
	@Override
	public void onLoadFinished(boolean success, TreeBase mapList, String message)
	{
		// Posts to the UI thread so onMapLoaded's view changes run there whichever thread reports
		// the load.
		runOnUiThread(new MapnameLoadedTask(this, success, mapList, message));
	}

	@Override
	public void onData(String message)
	{
		// Records failure and appends the message before posting the result.
		downloadStatus.forceRefresh = false;
		downloadStatus.userAgent += message;
		postDownloadResult();
	}
	
	/**
	 * Only records the outcome; onRequestsDone posts it. Example: a good response whose file write
	 * succeeds leaves forceRefresh true and userAgent unchanged. A failed write flips forceRefresh
	 * to false and appends the exception and file path.
	 */
	@Override
	public void onResponse(Object context, String resortName, String data, boolean error,
		String errorMessage)
	{
		RequestOptions state = (RequestOptions) context;
		
		if (error)
		{
			state.forceRefresh = false;
			state.userAgent += errorMessage;
		}
		else
		{
			state.forceRefresh = true;
			SessionStore ss = SessionStore.getInstance();
			String root = ss.getResortFile();
			String fileName = root;
		    try {
				FileUtil.writeText(fileName, data);
		    } catch (Exception e) {
		    	    	state.forceRefresh = false;
		    	    	state.userAgent += "Error writing resort file to disk: " + e.toString() + "  +fileurl=" + fileName;
		    	    }
		}
	}

}
