/*
 * Presents a two-level TreeNode as an expandable list. The root's children are groups whose values
 * are shown as strings, and each group's children are rows that show the second element of their
 * Pair value. Lookups go through getGroup and getChild, which return null when the root or group
 * is missing, so counts fall to zero instead of failing. setRootGroup swaps the whole tree, and
 * both row kinds share one TextView style from createItemView.
 */
package milator.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import milator.util.Pair;
import milator.util.TreeNode;

public class MapnameExpandableAdapter extends BaseExpandableListAdapter 
{
	private TreeNode rootGroup = null;
	final MapnameDownloadScreen screen;
	
	public MapnameExpandableAdapter(MapnameDownloadScreen screen) {
		super();
		this.screen = screen;
	}
	
	public TextView createItemView() {
		// Sizes here are raw pixels: each row spans the parent's full width, is 64 px tall, and
		// its text starts 36 px from the left.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 64);
        TextView view = new TextView(screen);        
        view.setLayoutParams(lp);
        // Center the text vertically
        view.setGravity(Gravity.LEFT | Gravity.CENTER);
        // Set the text starting position        
        view.setPadding(36, 0, 0, 0);
        return view;
	}
	
	public void setRootGroup(TreeNode root)
	{
		this.rootGroup = root;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		TreeNode child = null;
		TreeNode rootGroup = this.rootGroup;
		if(rootGroup != null)
		{
			TreeNode group = rootGroup.getChild(groupPosition);
			if(group != null)
			{
				child = group.getChild(childPosition);
			}
		}
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		TextView child = null;
		if(convertView == null)
		{
			child = createItemView();
		} else {
			// A recycled view is cast back to TextView; group and child rows are both built by
			// createItemView, so reuse across the two kinds still yields a TextView.
			child = (TextView)convertView;
		}

		String unit="";
		TreeNode unitNode = (TreeNode)getChild(
		  groupPosition, childPosition);
		if(unitNode!=null)
		{
			// An existing child node must hold a Pair; its second element, the map name later
			// passed to startMapLoad, becomes the row text. A missing child leaves the row empty.
			unit=(String)((Pair)unitNode.getValue()).second;
		}
		
		child.setText(unit);
		
		return child;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int count = 0;
		TreeNode rootGroup = this.rootGroup;
		if(rootGroup != null)
		{
			TreeNode group = rootGroup.getChild(groupPosition);
			if(group != null)
			{
				count = group.childCount();
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		TreeNode rootGroup = this.rootGroup;
		return (rootGroup != null ? rootGroup.getChild(groupPosition) : null );
	}

	@Override
	public int getGroupCount()
	{
		TreeNode rootGroup = this.rootGroup;
		return (rootGroup != null ? rootGroup.childCount() : 0);
	}

	@Override
	public long getGroupId(int groupPosition)
	{		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		TextView group = null;
		if(convertView == null)
		{
			group = createItemView();
		} else {
			group = (TextView)convertView;
		}
		
		String groupItem="";
		TreeNode groupNode = (TreeNode)this.getGroup(groupPosition);
		if(groupNode!=null)
		{
			// Group values are read as plain strings, unlike child values, which are Pairs.
			groupItem=(String)groupNode.getValue();
		}

		group.setText(groupItem);
		
		return group;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
