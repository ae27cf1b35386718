/*
 * Turns a tap on a child row of the map-name tree into a map load: the child TreeNode's value is a
 * Pair of path and map name, which is passed to the screen's startMapLoad.
 */
package milator.view;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import milator.util.Pair;
import milator.util.TreeNode;

class MapnameChildClickListener implements ExpandableListView.OnChildClickListener {
	final MapnameDownloadScreen screen;
	MapnameChildClickListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
			int childPosition, long id)
	{

		ExpandableListAdapter exp = parent.getExpandableListAdapter();
		Object obj = exp.getChild(groupPosition, childPosition);
		boolean handled = false;
		// A missing child or a null value returns false, so the expandable list treats the click
		// as unhandled; only value-bearing children are loadable.
		if(obj != null)
		{
			TreeNode element = (TreeNode)obj;
			Object val = element.getValue();
			if(val != null)
			{
				// handle map load
				Pair pair = (Pair)val;
				// first is the path and second the map name, which MapnameExpandableAdapter shows
				// as the row text.
				String path = (String)pair.first;
				String mapName = (String)pair.second;
				screen.startMapLoad(path, mapName);
				handled = true;								
			}							
		}		
		return handled;
	}
}
