/*
 * Stand-in for the support library's ActionBarActivity (appcompat-v7), which no reachable registry
 * serves. Only the members this app calls; each hands on to the platform's own Activity and
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	/** The platform action bar wrapped, or null when the window has none. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		// A new wrapper on each call; appcompat returns the same ActionBar every time.
		return bar == null ? null : new ActionBar(bar);
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
