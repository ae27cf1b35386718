/*
 * Hosts a TrackViewFlipper and uses it for back navigation. Back first steps to a parent view, and
 * the activity is left only when no parent exists. Pending navigator work is cancelled on pause
 * and on state saving, and waypoint tasks restart on resume.
 */
package milator.view;

import android.os.Bundle;
import android.view.KeyEvent;

public class TrackNavigatorActivity extends ActivityWithBuiltInDialogs
{
	public TrackViewFlipper          navigator;

	@Override
	public void onCreate(Bundle experienceState)
	{
		super.onCreate(experienceState);
		navigator = new TrackViewFlipper(this);

		setContentView(navigator);
	}

	/**
	 * While playback is running, this returns true and nothing changes. Otherwise view types 6 and
	 * 7 resume playback first, and restoreView returning -1 means there is no parent view, so the
	 * result is false.
	 */
	protected boolean getYesNoDialog()
	{
		boolean success = true;
		if (!navigator.isTrackViewPlaying())
		{
			int view = navigator.getCurrentViewType();
			if (view == 6 || view == 7)
			{
				navigator.resumePlayback();
			}
			
			int parent  = navigator.restoreView();
			success = (parent!=-1);
		}
		return success;
	}
	/**
	 * Finishes the activity only when there is no view to go back to, and always reports the event
	 * as handled.
	 */
	protected boolean getKeyInputDialog()
	{
		if(!getYesNoDialog()) {
			finish();
        }

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) )
		{
			ret = getYesNoDialog();
		}
		// Other keys, or Back with no parent view, go to the default handling.
		if(!ret)
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume()
	{
		navigator.resumeWaypointTasks();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		navigator.cancelPending();
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		navigator.cancelPending();
		super.onSaveInstanceState(outState);
	}
	protected boolean getPickChoicesDialog()
	{
		return navigator.centerOnMapBounds();
	}
	
}
