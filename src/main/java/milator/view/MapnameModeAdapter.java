/*
 * Backs a map list filled from the shared SessionStore: installed maps or downloadable tracks,
 * chosen by the mode given at construction. entries stay empty until reload runs. Each row is a
 * Pair, and only its second element is shown. choiceMode picks between a plain row and a checkable
 * multiple-choice row, both built from platform layouts.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Vector;

import milator.tracks.SessionStore;
import milator.util.Pair;

public class MapnameModeAdapter extends BaseAdapter {
	
	/**
	 * reload compares mode against these values; MODE_MULTI_SELECT loads the same downloadable
	 * entries as MODE_DOWNLOADABLE.
	 */
	public static int MODE_INSTALLED = 0;
	public static int MODE_DOWNLOADABLE = 1;
	public static int MODE_MULTI_SELECT = 2;
	/**
	 * Pairs of map name and run file shown in the list
	 */
	private Vector entries;
	private LayoutInflater inflater;
	private int mode;
	private Context context;
	/**
	 * Choice mode determines whether multi or single choice
	 */
	private int choiceMode;
	
	public MapnameModeAdapter(Context ctx, int mode)
	{
		this.inflater = (LayoutInflater)ctx.getSystemService
          (Context.LAYOUT_INFLATER_SERVICE);
		this.context = ctx;
		this.entries = new Vector();
		this.mode = mode;
		this.choiceMode = 0;
	}	
	
	/**
	 * Rebuilds when the list is empty or its size differs from store.getMapCount(). The rebuilt list
	 * ends with an "Add Maps+" row whose two elements are both that label.
	 */
	private void loadInstalled()
	{
		// get the installation store
		SessionStore store = SessionStore.getInstance();
		int currSz = this.entries.size();
		boolean needsReload = false;
		int len = store.getMapCount();
		if(currSz == 0 || (currSz != len)) {
			// constraints have changed
			needsReload = true;
		}
		if(needsReload) {
			entries.removeAllElements();
			Enumeration names = store.getMapKeys();
			while(names.hasMoreElements())
			{
				String name = (String)names.nextElement();
				// The Pair holds the store key first and the map entry's first element second, so
				// rows display that run-file value rather than the key.
				String runfile = (String)store.getMapEntry(name).first;
				Pair pair = new Pair(name, runfile);
				entries.addElement(pair);
			}
			// The trailing row is an ordinary entry, so getItem also returns it as a Pair, with
			// the label in both elements.
			entries.addElement(new Pair("Add Maps+","Add Maps+"));
		}
	}
	
	/**
	 * Same rebuild rule, but sized against store.getTrackCount() and filled from getTrackKeys with no
	 * extra row.
	 */
	private void loadDownloadable()
	{	
		// load downloadables from store
		SessionStore store = SessionStore.getInstance();
		
		int currSz = entries.size();
		boolean needRefresh = false;
		int len = store.getTrackCount();
		if(currSz == 0 || (currSz != len)) {
			needRefresh = true;
		}
		
		if(needRefresh)
		{
			entries.removeAllElements();
			
			Enumeration uncompressed = store.getTrackKeys();
			
			while(uncompressed.hasMoreElements()) {				
				String entry = (String)uncompressed.nextElement();
				// The pairing matches installed maps: key first, then the track entry's first
				// element.
				String run = (String)store.getTrackEntry(entry).first;
				Pair pair = new Pair(entry,run);
				entries.addElement(pair);
			}						
		}
	}

	public View getSimpleView(int position, View convertView, ViewGroup parent)
	{	
		TextView item=null;
		if(convertView==null)
		{
			LayoutInflater inflater=this.inflater;
			item = (TextView)inflater.inflate(android.R.layout.simple_list_item_1,parent,false);
		} 
		else 
		{
			item = (TextView)convertView;
		}
		Object obj=this.getItem(position);
				
		// set the text
		String text="";
		if(obj!=null)
		{
			Pair pair=(Pair)obj;
			// Only the second element is shown; a position outside entries gives null and an empty
			// row.
			text=(String)pair.second;
		}
		item.setText(text);
		return item;
	}
	
	private void refresh()
	{
		loadDownloadable();
	}
	
	public void reload()
	{
		if(mode==MODE_INSTALLED) {
			loadInstalled();
		} else if(mode==MODE_DOWNLOADABLE) {
			loadDownloadable();
		} else if(mode==MODE_MULTI_SELECT) {
			refresh();
		}
	}
	
	public void setChoiceMode(int mode)
	{
		// The value is a raw int; 2 matches ListView.CHOICE_MODE_MULTIPLE, which is what getView
		// tests for.
		this.choiceMode = mode;
	}
	
	public View getMultiChoiceView(int position, View convertView, ViewGroup parent)
	{	
		TextView item=null;
		if(convertView==null)
		{
			LayoutInflater inflater=this.inflater;
			// The multiple-choice layout's root is a CheckedTextView, a TextView subclass, so the
			// cast holds; this adapter never sets the check state itself.
			item = (TextView)inflater.inflate(android.R.layout.simple_list_item_multiple_choice,parent,false);
		} 
		else 
		{
			item = (TextView)convertView;
		}
		Object obj=this.getItem(position);
				
		// set the text
		String text="";
		if(obj!=null)
		{
			Pair pair=(Pair)obj;
			text=(String)pair.second;
		}
		item.setText(text);
		return item;
	}
	
	@Override
	public int getCount()
	{
		return (this.entries!=null?this.entries.size():0);
	}

	@Override
	public Object getItem(int position)
	{
		Vector beans=this.entries;
		Object value=null;
		if(position>=0&&position<beans.size())
		{
			value=beans.elementAt(position);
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
		View view = null;
		// Only choiceMode 2 picks the checkable row; the default 0 and any other value give the
		// plain row.
		if(this.choiceMode == 2) {
			view = getMultiChoiceView(position, convertView, parent);
		} else {
			view = getSimpleView(position, convertView, parent);
		}
		return view;
	}
}
