/*
 * Forwards a click on any view to the callback as the list's currently selected row position, so
 * the callback never learns which view was clicked.
 */
package milator.view;

import android.view.View;
import android.widget.ListView;

class ListItemClickListener implements View.OnClickListener {
	
	final ListView list;
	final ItemSelectionCallback callback;
	final ActivityWithBuiltInDialogs owner;
	ListItemClickListener(ActivityWithBuiltInDialogs owner, ListView list,
	  ItemSelectionCallback callback)
	{
		this.owner = owner;
		this.list = list;
		this.callback = callback;
	}
	
	
	@Override
	public void onClick(View v)
	{
    	final ListView list = this.list;
    	// getSelectedItemPosition reports the focus selection, not a touched row; when nothing is
    	// selected it is ListView.INVALID_POSITION (-1), and that value is passed on unchanged.
    	int selected = list.getSelectedItemPosition();
    	this.callback.onItemSelected(selected);    	
	}

}
