/*
 * Shows a sample expandable list filled by SampleListAdapter and answers long presses with a
 * one-item context menu. Choosing that item shows a toast naming the pressed row and whether it is
 * a group or a child, with its positions. onCreate registers the list for context menus, which
 * must happen for the two context menu callbacks to run.
 */
package milator.view;

import android.app.ExpandableListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

/** Sample activity showing an expandable list with a context menu.
 */
public class ExpandableList1 extends ExpandableListActivity {

	ExpandableListAdapter mAdapter;

	/**
	 * Builds a second expandable list with its own adapter on first call and caches it in
	 * listView; onCreate shows a different list.
	 */
	View getContentView() {
		if(listView==null) {
			listView = new ExpandableListView(this);
			SampleListAdapter mAdapter = new SampleListAdapter(this);
			listView.setAdapter(mAdapter);
		}
		return listView;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Packed positions encode type, group and child; e.g. long-pressing child 1 of group 0
	    // gives type CHILD and the toast ": Child 1 clicked in group 0" after the row text.
	    ExpandableListView.ExpandableListContextMenuInfo info =
	            (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

	    // Casts the pressed row view to TextView to read its text.
	    String title = ((TextView) info.targetView).getText().toString();

	    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	        // Get the group and child position from the packed position
	        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

	        Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos,
	                Toast.LENGTH_SHORT).show();
	        return true;
	    } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
	        // Get the group position from the packed position
	        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);

	        Toast.makeText(this, title + ": Group " + groupPos + " clicked",
	                Toast.LENGTH_SHORT).show();

	        return true;
	    }

	    // Other position types are reported as not handled.
	    return false;
	}
	private ExpandableListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SampleListAdapter(this);
		setListAdapter(mAdapter);
		registerForContextMenu(getExpandableListView());
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    menu.setHeaderTitle("Sample menu");
	    menu.add(0, 0, 0, "Sample action");
	}
	
}
