/*
 * Lets the user pick a resort and view a season summary of its tracks. A ViewAnimator holds the
 * resort list as child 0, and a summary page is added the first time one is needed. A tap runs the
 * summary; a long press offers "View" or "Re-Evaluate" through a list dialog. Each run creates a
 * DayAnalyzer on a new thread while progress dialog 0 is shown. Its result arrives in onResult and
 * is posted to the UI thread through SeasonMapnamesTask. Back and Home return from the summary
 * page to the list. Pausing or saving state cancels a running analysis and dismisses dialogs.
 */
package milator.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import milator.analysis.DaySummaries;
import milator.analysis.DayAnalyzer;
import milator.analysis.ResultListener;
import milator.tracks.SessionStore;
import milator.tracks.UserOptions;
import milator.util.Pair;
import milator.util.SeasonDates;

public class MapnamesForSeasonSummary extends ActivityWithBuiltInDialogs implements android.widget.AdapterView.OnItemClickListener,ResultListener
{
	/**
	 * Each page's tag holds its child index, so the summary page can be shown by index.
	 */
	private ViewAnimator viewAnimator;
	private LayoutInflater inflater= null;
	private String         title = "";
	/**
	 * Non-null only while an analysis runs. It is cleared when the result arrives or when the
	 * activity pauses.
	 */
	private DayAnalyzer     summaryTask = null;
	SummaryPanelView      summaryView = null;
	View				  summaryRoot = null;

	MapnameModeAdapter     adapter;
	
	AdapterView.OnItemLongClickListener longClickListener = new SeasonMapnameLongClickListener(this);
	/**
	 * The array index is the action code used by performAction: 0 views the summary and 1 forces
	 * full re-analysis.
	 */
	String[] actions = { "View", "Re-Evaluate"};

	/**
	 * Stays -1 until the first long press.
	 */
	int selectedPosition = -1;
	AdapterView.OnItemClickListener actionClickListener = new SeasonMapnameClickListener(this);

	/**
	 * If the adapter or its item is null, key stays null and neither action runs. Action codes
	 * other than 0 and 1 are ignored.
	 */
	void performAction(int menuPos, int action)
	{
		String name = null;
		Object item = (adapter!=null) ? adapter.getItem(menuPos) :null;
		String key = null;

		if(item!=null)
		{
			@SuppressWarnings("unchecked")
			Pair<String, String> p = (Pair<String, String>)item;
			key = p.first;
			name = p.second;
		}

		switch(action)
		{
		case 0: // view
			if(key!=null && name!=null) {
				startSummary(key, name, false);
			}
			break;
		case 1: // re-analyze
			if(key!=null && name!=null) {
				startSummary(key, name, true);
			}
			break;
		}
	}

	/**
	 * Formatting the duration and building the task both sit inside the try, so any exception
	 * becomes an error dialog instead of a crash. The lifelong option uses filter 2; otherwise
	 * filter 0 is used with a title that includes the season duration.
	 */
	private void startSummary(String key, String name, boolean reevaluate)
	{
		SessionStore store = SessionStore.getInstance();
		if(!store.hasMap(key))
		{
			showInfoDialog("Error - Missing map", "You must have the map for "+name+" to view resort summary.", null);
			showDialog(1);
		}
		else
		{
			try
			{
				String duration = SeasonDates.formatDuration(store.getResortInfo(key).getDuration());
				summaryTask =  new DayAnalyzer(key,this);
				summaryTask.setFullReanalysis(reevaluate);

				UserOptions opt = UserOptions.getInstance();
				if(opt.isLifelong()) {
					this.title = name+":"+"Lifelong Summary";
					summaryTask.setFilter((short) 2, "");
				}
				else
				{
					this.title = name+" "+duration+" Summary";
					summaryTask.setFilter((short) 0, "");
				}
				showTaskDialog("Preparing summary", "Generating track summary for "+ name+".....", summaryTask);
				showDialog(0);
				Thread t = new Thread(summaryTask);
				t.start();
			}
			catch(Exception pe)
			{
				showInfoDialog("Error",  "Error doing resort summary analysis: "+pe.toString(), null);
				showDialog(1);
			}
		}
	}

	/**
	 * Stores the position for the action chosen later and returns true, so the long click is
	 * consumed.
	 */
	boolean showActionMenu(AdapterView parent, View v, int position, long id)
	{
		selectedPosition = position;
		showListDialog(actions, "Select Action", actionClickListener);
		showDialog(7);
		return true;
	}

	/**
	 * The tag is the child count before adding, so the list page gets 0 and the first summary page
	 * gets 1.
	 */
	private void addPage(View page, ViewGroup.LayoutParams l)
	{
		int n = viewAnimator.getChildCount();
		viewAnimator.addView(page, l);
		page.setTag(new Integer(n));
	}

	/**
	 * Creates the inflater lazily on first use and returns the same one afterwards.
	 */
	private LayoutInflater getYesNoDialog()
	{
		if(inflater==null)
		{
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	private void getKeyInputDialog()
	{
		LayoutInflater i = getYesNoDialog();
		FrameLayout frame = (FrameLayout)i.inflate(LayoutIds.list_view_empty_in_frame, null);
		ListView list = (ListView)frame.findViewById(ViewIds.list);
		View empty = (View)frame.findViewById(ViewIds.empty);

		// The adapter is built in multi-select mode but given CHOICE_MODE_NONE, so a tap reaches
		// onItemClick instead of toggling a check.
		adapter = new MapnameModeAdapter(this,MapnameModeAdapter.MODE_MULTI_SELECT);
		adapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter.reload();

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(longClickListener);
		list.setEmptyView(empty);

		addPage(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		viewAnimator.setDisplayedChild(0);
		setTitle("Select resort to view Season's Summary");
	}

	private void 		getListDialog()
	{
	}
	/**
	 * A running analysis is stopped by calling its refresh and then forgotten, and a toast tells
	 * the user. All dialogs are then dismissed.
	 */
	private void getPickChoicesDialog()
	{
		if(summaryTask!=null)
		{
			summaryTask.refresh();
			summaryTask = null;
			Toast t = Toast.makeText(this, "Resort summary analysis was cancelled since activity was paused by sysytem.", Toast.LENGTH_LONG);
			t.show();
		}
		dismissAllDialogs();
	}

	/**
	 * The summary panel is created and added as a page only once; later calls reuse it with new
	 * days.
	 */
	View showSummaryPage(DaySummaries summaries)
	{
		if(summaryView==null)
		{
			summaryView = new SummaryPanelView(this);
			summaryRoot = summaryView.getView();
			addPage(summaryRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		summaryView.setDays(summaries);
		summaryView.refresh();
		return summaryView.getView();
	}
	@Override
	public void onResult(DaySummaries summaries, boolean error, String details)
	{
		// Clearing the task here means a pause after completion does not report a cancellation.
		summaryTask = null;
		runOnUiThread(new SeasonMapnamesTask(this, summaries, error, details));
	}
	public void onSummaryDone(DaySummaries summaries, boolean error, String details)
	{
		try { dismissDialog(0);   } catch(Exception e) {/* ignore */}
		if(error)
		{
			showInfoDialog("Error",  details, null);
			showDialog(1);
		}
		else
		{
		    View summaryPage = showSummaryPage(summaries);
		    // The page tag, set in addPage, gives the child index to display.
		    Integer n = (Integer)summaryPage.getTag();
		    if(n!=null)
		    {
		    	int summary = n.intValue();
		    	viewAnimator.setDisplayedChild(summary);
		    	setTitle(title);
		    }
		}
	}
	/**
	 * Finishes the activity on the list page; otherwise it returns to the list. It always reports
	 * the event as handled.
	 */
	protected boolean disablePermanentMenuKey()
	{
		if(viewAnimator.getDisplayedChild()==0) {
			finish();
		}
		else {
			viewAnimator.setDisplayedChild(0);
			setTitle("Select resort to view Season's Summary");
		}
        return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setTitle("Select resort to view Season's Summary");

		viewAnimator = new ViewAnimator(this);
		viewAnimator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(viewAnimator);

		getKeyInputDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addHomeMenuItem(menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Object item = ((ListAdapter)parent.getAdapter()).getItem(position);

		if(item!=null)
		{
			@SuppressWarnings("unchecked")
			Pair<String, String> p = (Pair<String, String>)item;
			startSummary(p.first, p.second, false);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
        // Back on the summary page returns to the list instead of leaving the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && viewAnimator.getDisplayedChild()!=0)
        {
        	viewAnimator.setDisplayedChild(0);
    		setTitle("Select resort to view Season's Summary");
    		processed = true;
        }
        else {
        	processed = super.onKeyDown(keyCode, event);
        }

		return processed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
		case android.R.id.home :
			handled = disablePermanentMenuKey();
			break;

		case 9999 :
			handled = startHomeScreen(this);
			break;
		}
		return handled;
	}
	@Override
	protected void onPause()
	{
		getPickChoicesDialog();
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		getListDialog();
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Cancels any running analysis, as onPause does.
		getPickChoicesDialog();
	}
}
