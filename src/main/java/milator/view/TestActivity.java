/*
 * A test screen that shows an empty list page and then opens pick-choices dialog 5 with the
 * location choices. The choice is passed to TestMenuListener. The LocationManager field and the
 * LocationToastListener are released together in onDestroy, and the home item finishes the
 * activity through finishOnBack.
 */
package milator.view;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class TestActivity extends ActivityWithBuiltInDialogs
{
	private static long updateIntervalMs = 1000;
	private static float minDistance = 1;

	private LayoutInflater inflater;
	private static final String[] testNames = new String[] { "jane", "doe" };
	LocationManager locationManager = null;

	/**
	 * This same instance must be passed to removeUpdates, or its updates keep coming.
	 */
	private LocationListener locationListener = new LocationToastListener(this);

	@Override
	public  void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setTitle("Welcome to MilaTor");
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getKeyInputDialog();
	}

	ItemSelectionCallback optionListener = new TestMenuListener(this);

	private void getKeyInputDialog()
	{

		View x = inflater.inflate(LayoutIds.list_view_empty_in_frame, null);

		ListView list = (ListView)x.findViewById(ViewIds.list);

		TextView empty = (TextView)x.findViewById(ViewIds.empty);
		list.setEmptyView(empty);

		// The content view is set before the dialog opens, so the list page sits behind it.
		setContentView(x);
		showPickChoicesDialog(ActivityWithBuiltInDialogs.locationChoices, "Select how you want to create Way Point", optionListener, null, -1);
		showDialog(5);
	}
	
	/**
	 * Stops location updates if a manager was set, then drops the manager. A second call does
	 * nothing.
	 */
	void disablePermanentMenuKey()
	{
		if(locationManager!=null)
		{
			locationManager.removeUpdates(locationListener);
		}
		locationManager=null;
	}

	@Override
	public void onDestroy()
	{
		disablePermanentMenuKey();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addHomeMenuItem(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
		case android.R.id.home :
			handled = getYesNoDialog();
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
		super.onPause();
	}

	protected boolean getYesNoDialog()
	{
		return finishOnBack();
	}
}
