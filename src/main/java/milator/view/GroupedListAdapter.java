/*
 * Backs an expandable list with a PointCollection. setData scans the points in order and splits
 * them into groups of consecutive points that share a category, stored as GroupInfo index ranges.
 * Each group row shows the category name and an icon from iconFor, and each child row shows one
 * point's name. Every adapter query first calls ensureData, which rebuilds the groups when the
 * collection's size no longer matches the cached count. Child lookups turn a group and child pair
 * into a point index, computed as the group's start plus the child position.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Vector;

import milator.data.PointCollection;
import milator.data.TrailPoint;

/**
 * 
 * Provides an expandable list of point names grouped by category.
 * 
 */

class GroupedListAdapter  extends BaseExpandableListAdapter  {
    private Context context;
    /**
     * GroupInfo ranges in list order; this stays null until setData first builds groups from a
     * non-null collection.
     */
    private Vector groups;
    private PointCollection data;
    /**
     * Point count seen at the last build; ensureData compares it with data.size() to detect
     * changes.
     */
    private int dataCount;
    private LayoutInflater inflater;

    public GroupedListAdapter(Context context) {
        this.context = context;
        groups = null;
        data = null;
        dataCount = 0;
		inflater = (LayoutInflater) context .getSystemService
				 (Context.LAYOUT_INFLATER_SERVICE);		
    }    
    
    /**
     * Maps categories 0 to 6 to a drawable id, and any other category yields 0, which shows no
     * image. Example: cat 4 returns DrawableIds.redrectangle.
     */
    public static int iconFor(int cat) {    
    	int ic = ((cat == 0) ? DrawableIds.singlechair: 
    		((cat == 3) ? DrawableIds.rhombus : ((cat == 6) ? DrawableIds.doubleblack : 
    			((cat == 2) ? DrawableIds.bluerectangle: ((cat == 5) ? DrawableIds.doubleblue : 
    				((cat == 4) ? DrawableIds.redrectangle : ((cat == 1) ? DrawableIds.greencircle : 0)))))));
    	return ic;
    }
    
    private void applyIcon(ImageView iv, int cat){
    	iv.setImageResource(iconFor(cat));
    }    
    /** Verify that Data has not changed */
    
    private void ensureData() {
        // A null collection goes through setData(null), which clears the groups. A size change
        // forces a full regrouping even for the same object, because the size no longer equals
        // dataCount.
        if ((data == null) || (data.size() != dataCount)) {
        	setData(data);

        }
    }
    
    
    
    /**
     * Writes the category, start, end and absolute point index into bounds, which needs at least
     * four slots, and returns that index. Example: a group with start 5 and end 9, asked for index
     * 2, gives bounds {cat, 5, 9, 7} and returns 7. A group position out of range fills all four
     * slots with -1 and returns -1; index is not checked against end.
     */
    public int fillGroupBounds(int childPos, int index, int [] bounds) {
    	int r = -1;
        if ((childPos >= 0) && (childPos < groups.size())) {
            GroupInfo gi = (GroupInfo) groups.elementAt(childPos);
            int cat = gi.type;
            int A = gi.start;
            int B = gi.end;
            r = A  + index;
            bounds[0] = cat;
            bounds[1] = A;
            bounds[2] = B;
            bounds[3] = r;
        } 
        else {
        	 bounds[0] =-1;
        	 bounds[1] = -1;
        	 bounds[2] = -1;
        	 bounds[3] = -1;
                }
    	return r;
    }


    /** Create a view for the current grid row */

    
	public LinearLayout createRowView() {
		// Inflated with no parent, so the row's root layout params are not resolved against the
		// list.
		LinearLayout ll = (LinearLayout) inflater.inflate(LayoutIds.padded_text_image, null);
		return ll;
		
		  	
		
	}

    
    

    /** Set the data to present */
    public boolean setData(PointCollection sData) {
        // Returns true on success, including the unchanged case. Any exception during a rebuild is
        // swallowed and yields false, possibly with the groups only partly built.
        boolean r = false;
        try {

        long st = System.currentTimeMillis();

        if (sData == null) {
            this.data = null;
            if (groups != null) {
            	groups.removeAllElements();
            }
            
            this.dataCount = 0;
            r = true;
        }
        else if ((sData.size() != 0) && (this.data == sData)
                   && (sData.size() == this.dataCount)
                   && sData.getName().equals(this.data.getName())) {
            // The same non-empty object with the same size and name keeps its existing groups.
            r = true;
        }
        else {
            // A new or changed collection reuses the Vector if there is one and regroups from
            // scratch.
            this.data  = sData;
            if (groups != null) {
            	groups.removeAllElements();                
            }
            else {
            	groups = new Vector();
            }
                        
    		GroupInfo currentGroupInfo = null;
    		Enumeration ze = sData.points();
    		int currentIndex = 0;
    		// -100 acts as a sentinel so the first point always opens a group, unless a point's
    		// own category is -100.
    		int currentCat = -100;
    		
    		while (ze.hasMoreElements()) {
    			TrailPoint tp = (TrailPoint) ze.nextElement();

    			int cat = tp.getCategory();
    			// A group closes only when the category changes, so only consecutive runs are
    			// merged. Example: categories 1,1,3,3,3,1 give groups (1, 0..1), (3, 2..4) and (1,
    			// 5..5), with category 1 appearing twice.
    			if (cat != currentCat) {
    				if (currentGroupInfo != null) {
    					currentGroupInfo.end = currentIndex - 1;
    				}
    				currentGroupInfo = new GroupInfo(this, cat, currentIndex, -1);
    				groups.addElement(currentGroupInfo);
    			}

    			currentIndex++;
    			currentCat = cat;
    		}
    		
    		// Closes the last open group. For an empty collection no group was opened, so groups
    		// stays empty.
    		if (currentGroupInfo != null) {
    			currentGroupInfo.end = currentIndex - 1;
    		}
    		
            // Recorded after grouping so ensureData treats this build as current.
            this.dataCount = this.data.size();
            
    		
    		long end = System.currentTimeMillis();
    		// Prints the regroup time in milliseconds to standard output.
    		System.out.println("Time taken = " + (end - st));

            
            r = true;
           }

        } catch (Exception e) {
        }

        return r;
    }


    public Object getChild(int groupPosition, int childPosition) {
    	ensureData();
    	TrailPoint tp = null;
        // The child index is not bounded by the group's end, so this relies on the list asking
        // only for positions below getChildrenCount.
        if ((groupPosition >= 0) && (groupPosition < groups.size())) {
            GroupInfo gi = (GroupInfo) groups.elementAt(groupPosition);
            int A = gi.start;
            int cp = A  + childPosition;
            tp = data.getPoint(cp);
        }
        return tp;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their group, so children of different groups share ids.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
    	ensureData();

        LinearLayout v;
        // A fresh row is inflated in both branches, so convertView is not reused for children.
        if (convertView == null) {
        	v = createRowView();
        }
        else {
            v = createRowView();
        }
                
        TextView cellText = (TextView) v.findViewById(ViewIds.leftText);
        

    	TrailPoint tp = (TrailPoint) getChild(groupPosition, childPosition);
    	String txt = (tp != null) ? tp.getName() : "";

    	cellText.setText(txt);
    	ImageView iv = (ImageView) v.findViewById(ViewIds.rightIcon);
    	// Resource id 0 clears the icon, so child rows carry no image.
    	iv.setImageResource(0);

        return v;
    }

    public int getChildrenCount(int categoryIndex) {
        ensureData();

        int c = 0;
        
        if ((categoryIndex >= 0) && (categoryIndex < groups.size())) {
            GroupInfo gi = (GroupInfo) groups.elementAt(categoryIndex);
            int A = gi.start;
            int B = gi.end;
            
            // The range is inclusive: start 2 and end 4 give 3 children.
            c = B - A + 1;
        }
        
        return c;
    }

    public Object getGroup(int groupPosition) {
        Object o = null;
        
        ensureData();

        if ((groupPosition >= 0) && (groupPosition < groups.size())) {
            o = (GroupInfo) groups.elementAt(groupPosition);
        }
        
        return o;

    }

    public int getGroupCount() {
        ensureData();
        // groups is still null if no non-null collection was ever set, so 0 is returned then.
        return (groups != null  ? groups.size() : 0);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
    	
        ensureData();

        LinearLayout v;
        if (convertView == null) {
        	v = createRowView();
        }
        else {
        	// Group rows reuse the recycled view, taken to be a LinearLayout from createRowView.
        	v = (LinearLayout) convertView;
        }
                
        TextView cellText = (TextView) v.findViewById(ViewIds.leftText);
                
    	GroupInfo iInfo = (GroupInfo) getGroup(groupPosition);
    	String txt = "";
    	if (iInfo != null) {
    		int c = iInfo.type;
    		// Category names come from the collection, keyed by the group's type narrowed to a
    		// short.
    		txt = this.data.categoryName(null, (short) c);	
    	}
    	cellText.setText(txt);	
    	GroupInfo		gii = (GroupInfo) getGroup(groupPosition);
    	if (gii != null) {
    		int catx = gii.type;
    		ImageView iv = (ImageView) v.findViewById(ViewIds.rightIcon);
    		applyIcon(iv, catx);    		
    	}

        return v;
               
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

   
}
