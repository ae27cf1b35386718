/*
 * Expandable list adapter with one group whose only child is the content view supplied by
 * ExpandableList1, so a whole view is nested under a single header. Group rows, and child rows of
 * any other group, are TextViews built by createTextView and filled from the name arrays.
 */
package milator.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class SampleListAdapter extends BaseExpandableListAdapter {
	final ExpandableList1 list;
	/**
	 * Only one group name, so getGroupCount is 1 and group positions above 0 are not reached
	 * through the group count.
	 */
	private String groupNames[] = new String[] { "People Names"};
	private String childNames[][] = new String[][]  {
			new String[] {"Arnold", "Barry", "Chuck", "David"},
			new String[] {"Ace", "Bandit", "Cha-Cha", "Deuce"},
			new String[] {"Fluffy", "Snuggles"},
			new String[] { "Goldy", "Bubbles"}
	};
	public SampleListAdapter(ExpandableList1 list) {
		this.list = list;
	}
	  
	public TextView createTextView () {
	    // Rows are full width and 64 pixels high, with 36 pixels of left padding and text aligned
	    // left and centred vertically.
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,64);
	    TextView t = new TextView(this.list);
	    t.setLayoutParams(lp);
	    t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    t.setPadding(36,0,0,0);
	    return t;
	}
	public Object getChild(int groupPosition, int childPosition) {
        // Throws ArrayIndexOutOfBoundsException for positions outside the arrays; getChildView
        // never calls it for group 0.
        return childNames[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			if (groupPosition == 0) {
				// Group 0 returns the content view itself instead of a text row.
				return this.list.getContentView();
			}
			convertView = textView = createTextView();
			
		} else {
			if (groupPosition == 0) {
				// A recycled view for group 0 is returned as it is; a type other than
				// ExpandableListView only prints a diagnostic.
				if (!(convertView instanceof ExpandableListView)) {
					System.out.println("bug 2");
				}
				return convertView;
				
			} else {
			if (!(convertView instanceof TextView)) {
				System.out.println("bug");
			}
			// For other groups the recycled view is reused as a TextView and relabelled.
			textView = (TextView) convertView;
			}
		}
		
		textView.setText(getChild(groupPosition,childPosition).toString());
		return textView;
		
	}

	

	
	public int getChildrenCount(int groupPosition) {
		// Group 0 always has one child, the embedded content view, whatever childNames[0] holds.
		return (groupPosition == 0) ? 1 :childNames[groupPosition].length;
	}

	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	public int getGroupCount() {
		return groupNames.length;
	}

	public long getGroupId(int groupPosition) {
        return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = textView = createTextView();
		} else {
			// Recycled group rows are reused as TextViews and relabelled.
			textView = (TextView) convertView;
		}

		textView.setText(getGroup(groupPosition).toString());
		return textView;

		
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
