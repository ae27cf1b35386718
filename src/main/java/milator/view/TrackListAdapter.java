/*
 * Supplies list rows for a vector of label providers, each row showing the item's label. The mode
 * set by setMode picks between a plain one-line layout and a multiple-choice layout. Items are
 * appended with add and removed with clear, and positions double as ids.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * An adapter which can give lists of track content.
 */
public class TrackListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Vector items;
	/** The context where this adapter is being created. */
    @SuppressWarnings("unused")
  private Context context;
    private int mode;
	public TrackListAdapter(Context c) {
    	inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.context = c;
      items = new Vector();
      mode = 0;
    }
	
	  /**
	   * Reuses the recycled view when one is given, else inflates the one-line layout; a null item
	   * from an out-of-range position shows as an empty string.
	   */
	  private View getSingleView(int position, View convert, ViewGroup parent) {
		    TextView view;
		    if (convert == null) {
		      view = (TextView)inflater.inflate(
		    		android.R.layout.simple_list_item_1, parent, false);
		    } else {
		      view = (TextView)convert;
		    }
		    Object e = getItem(position);
		    String text = (e != null) ? ((LabelProvider)e).getLabel() : "";
		    view.setText(text);
		    return view;
		  }

		  /**
		   * Same flow as getSingleView, but inflates the checkable multiple-choice row layout.
		   */
		  private View getMultiChoiceView(int position, View convert, ViewGroup parent) {
		    TextView view;
		    if (convert == null) {
		      view = (TextView)inflater.inflate(
		        android.R.layout.simple_list_item_multiple_choice, parent, false);
		    } else {
		      view = (TextView)convert;
		    }
		    Object e = getItem(position);
		    String text = (e != null) ? ((LabelProvider)e).getLabel() : "";
		    view.setText(text);
		    return view;
		  }

		  /**
		   * Clears all items.
		   */
		  public void clear() {
		    if (items != null) {
		      items.removeAllElements();
		    }
		  }

		  public void setMode(int mode) {
		    this.mode = mode;
		  }
		  
		  public void add(LabelProvider fd) {
		    items.addElement(fd);
		  }

		  @Override
		  public int getCount() {
		    return (items != null) ? items.size() : 0;
		  }

		  @Override
		  public Object getItem(int position) {
		    // Out-of-range positions, including negative ones, return null instead of throwing,
		    // and the row builders render that as empty text.
		    return (position >= 0 && position < items.size()) ?
		      items.elementAt(position) : null;
		  }

		  @Override
		  public long getItemId(int position) {
		    // The id is just the position, so ids do not stay with an item once the list is
		    // cleared and refilled.
		    return position;
		  }

		  @Override
		  public View getView(int position, View convert, ViewGroup parent) {
		    // Mode 2 uses the multiple-choice layout.
		    return (this.mode == 2) ?
		      getMultiChoiceView(position, convert, parent) :
		      getSingleView(position, convert, parent);
		  }

}
