/*
 * Lists the direct children of a TreeBase as one-line text rows, each showing its TreeNode value
 * as a string; with no tree set, the list is empty.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import milator.util.TreeBase;
import milator.util.TreeNode;

class MapnameListAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;	
	private Context context;
	final MapnameDownloadScreen screen;
	
	private TreeBase mapList;

	
	public MapnameListAdapter(MapnameDownloadScreen screen, Context c)
	{
		this.screen = screen;
		this.context = c;    		
        this.inflater = (LayoutInflater)c.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
        this.mapList = null;
	}
	
	public void setMapList(TreeBase mapList)
	{
		// This setter does not call notifyDataSetChanged.
		this.mapList = mapList;
	}
	@Override
	public int getCount()
	{		
		return (mapList!=null?mapList.childCount():0);
	}

	@Override
	public Object getItem(int position)
	{
		Object value=null;
		if(mapList!=null)
		{
			// An out-of-range position yields null, which getView turns into an empty row.
			if(position>=0&&position<mapList.childCount())
			{
				value=mapList.getChild(position);
			}
		}
		return value;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object obj=this.getItem(position);
		
		TextView item;
		if(convertView==null)
		{
			LayoutInflater inflater=this.inflater;
			// The platform one-line layout's root is a TextView; passing parent with false takes
			// layout params from the parent without attaching the view.
			item=(TextView)inflater.inflate(android.R.layout.simple_list_item_1,parent,false);
		}
		else
		{
			item=(TextView)convertView;
		}
		
		// set the text
		String text="";
		if(obj!=null)
		{
			TreeNode node=(TreeNode)obj;
			text=(String)node.getValue();
		}
		item.setText(text);
		
		return item;
	}
}
