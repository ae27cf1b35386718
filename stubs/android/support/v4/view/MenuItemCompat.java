/*
 * Stand-in for the support library's MenuItemCompat (support-v4): its one call here,
 * setShowAsAction, handed on to the platform's MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {
	public static void setShowAsAction(MenuItem item, int actionEnum) {
		item.setShowAsAction(actionEnum);
	}
}
