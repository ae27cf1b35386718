/*
 * Lists the installed maps in a ListView through a MapnameModeAdapter and opens the tapped map in
 * HelloActivity, or the download screen for the "Add Maps+" entry. The Edit menu item switches the
 * list into multiple-choice mode and adds a reusable Delete/Cancel footer. getListDialog then runs
 * a BatchTask on its own thread. Its result reaches onResult, which posts it to the UI thread
 * through MapnameScreenTask. The deleteTask field is the shared marker of a pending deletion.
 * Pausing or saving state clears it, so onDeleteFinished ignores a result that arrives afterwards.
 * Dialog 1 shows information and dialog 3 shows progress.
 */
package milator.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Vector;

import milator.tracks.BatchTask;
import milator.tracks.TaskListener;
import milator.tracks.SessionStore;
import milator.util.Pair;

public class MapnameScreen extends ActivityWithBuiltInDialogs implements android.widget.AdapterView.OnItemClickListener,TaskListener
{
	private static final int EDIT = 0;
	private LayoutInflater inflater;
	ListView listView;
	MapnameModeAdapter adapter;
	View footerView=null;

	private BatchTask deleteTask = null;

	/**
	 * A null deleteTask means no deletion is pending, for example because getAboutDialog cleared
	 * it during a pause, so the late result is dropped. Otherwise the progress dialog is closed
	 * and the outcome is shown. The screen then always leaves edit mode, whether the deletion
	 * succeeded or failed.
	 */
	final void onDeleteFinished(int reqId,boolean success, String details)
	{
		if(deleteTask==null)
		{
			return;
		}
		deleteTask = null;
		
		try { dismissDialog(3); } catch(Exception e) { /* dialog wasn't showing? */ }
		
		if(!success)
		{
			showInfoDialog("Deletion failed", details, null);
			showDialog(1);
		}
		else
		{
			showInfoDialog("Deletion successful", "Selected maps deleted successfully.", null);
			showDialog(1);
		}
		setEditMode(false);
	}

	/**
	 * The adapter and the ListView get the same choice mode, and the adapter is reloaded. The
	 * footer is removed before it is added, so toggling twice never attaches it twice. Item clicks
	 * are switched off in edit mode, so a tap only toggles a check.
	 */
	private void setEditMode(boolean en)
	{
		if(en)
		{
			adapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter.reload();
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			View v2=getYesNoDialog();
			listView.removeFooterView(v2);
			listView.addFooterView(v2);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(null);
		}
		else
		{
			adapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
			adapter.reload();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			View v2=getYesNoDialog();
			listView.removeFooterView(v2);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * True while the list is in edit (multiple-choice) mode.
	 */
	private boolean  getKeyInputDialog()
	{
		if(listView.getChoiceMode()==ListView.CHOICE_MODE_NONE)
		{
			return false;
		}
		return true;
	}

	private void    getPickChoicesDialog()
	{
		if(listView.getChoiceMode()==ListView.CHOICE_MODE_NONE)
		{
			setEditMode(true);
		}
		else
		{
			setEditMode(false);
		}
	}
	final void getListDialog()
	{
		deleteTask = null;
		int n=adapter.getCount();

		Vector<String> selectedNames = new Vector<String>();

		// The loop stops at n-1, so the adapter's final row is never collected. For example, with
		// 4 rows only indexes 0 to 2 are checked.
		for(int i=0; i<n-1; ++i)
		{
			if(listView.isItemChecked(i) )
			{
				selectedNames.addElement(((Pair<String,String>)adapter.getItem(i)).first);
			}
		}
		// With nothing checked no task is started, and only a prompt is shown.
		if(selectedNames.size()<=0)
		{
			showInfoDialog("Select maps", "Please select maps to delete.", null);
			showDialog(1);
			return;
		}
		showProgress("Deleting selected maps.", "Please wait while we delete the selected maps...");
		showDialog(3);
		// Request id 0 is passed with this screen as the listener. The progress dialog is shown
		// before the thread starts.
		deleteTask = new BatchTask(this, 0);
		deleteTask.prepareNames(selectedNames);
		Thread t = new Thread(deleteTask);
		t.start();
	}

	final void getConfirmDialog()
	{
		setEditMode(false);
	}
	
	/**
	 * Clearing deleteTask does not stop the running thread; it only makes onDeleteFinished ignore
	 * its result. Exceptions from discardDialog are ignored.
	 */
	private void getAboutDialog()
	{
		if(deleteTask!=null)
		{
			deleteTask = null;
		}
		try { discardDialog(3); }   catch(Exception e) {}
		try { discardDialog(1); }   catch(Exception e) {}
	}

	@Override
	public void onResult(int reqId, boolean success, String result)
	{
		// The task thread may deliver this result, so it is moved to the UI thread before any view
		// or dialog is touched.
		runOnUiThread(new MapnameScreenTask(this, reqId, success, result));
	}


	protected boolean disablePermanentMenuKey()
	{
		return finishOnBack();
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

		// The inflater must exist before setEditMode, because getYesNoDialog inflates the footer
		// with it.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = new ListView(this);
		adapter = new MapnameModeAdapter(this,MapnameModeAdapter.MODE_INSTALLED);
		setEditMode(false);

		setContentView(listView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0,EDIT,0,"Edit");
		addHomeMenuItem(menu);

		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Object item=((ListAdapter)parent.getAdapter()).getItem(position);

		if(item==null)
		{
			return;
		}
		@SuppressWarnings("unchecked")
		Pair<String, String> p =(Pair<String, String>) item;

		String key = p.first;

		// Selecting "Add Maps+" finishes this screen before it opens the download screen.
		if(key.equals("Add Maps+"))
		{
			finish();
			Intent intent = new Intent(this, MapnameDownloadScreen.class);
			startActivity(intent);
		}
		else
		{
			String name = p.second;
			SessionStore store = SessionStore.getInstance();
			// A listed map can be missing from the SessionStore. In that case an error is shown
			// instead of opening the map.
			if(!store.hasMap(key))
			{
				showInfoDialog("Error - Missing map", "This map is missing. Please re-download.", null);
				showDialog(1);
				return;
			}
			Intent i = new Intent(this,HelloActivity.class);
			i.putExtra("mode", "mm");
			i.putExtra("key", key);
			i.putExtra("name", name);
			startActivity(i);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
		case EDIT :
			getPickChoicesDialog();
			handled = true;
			break;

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
		getAboutDialog();
		super.onPause();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean prepared = false;
		MenuItem m = menu.findItem(EDIT);
		if(m!=null)
		{
			// The menu title tracks the current mode. If the Edit item is not found, false is
			// returned.
			if(getKeyInputDialog()) {
				m.setTitle("Cancel-Edit");
			}
			else{
				m.setTitle("Edit");
			}
			prepared = true;
		}

		return prepared;
	 }
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		getAboutDialog();
		super.onSaveInstanceState(outState);
	}

	//footer with the Delete/Cancel buttons shown in edit mode
	public View getYesNoDialog() {
		// The footer is built once and reused, so removeFooterView in setEditMode removes the same
		// view that was added earlier.
		if(footerView==null)
		{
			footerView = inflater.inflate(LayoutIds.two_horizontal_buttons, null);
			Button left = (Button)footerView.findViewById(ViewIds.leftButton);
			left.setText("Delete");
			left.setOnClickListener(new MapnameScreenSelectListener(this));
	
			Button right=(Button)footerView.findViewById(ViewIds.rightButton);
			right.setText("Cancel");
			right.setOnClickListener(new MapnameScreenActionListener(this));
		}
		return footerView;
	}

}
