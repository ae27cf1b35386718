/*
 * Lists points for a list view. setArea takes the current point collection from the area's
 * iterator, and each row shows a point's name, its position formatted by UserOptions, and an icon
 * chosen by GroupedListAdapter for the point's category. Until setArea is called, the count is 0
 * and no rows appear.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milator.chart.DrawState;
import milator.chart.RouteSegment;
import milator.data.PointCollection;
import milator.data.TrailPoint;
import milator.tracks.UserOptions;

public class PoiListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private Context context;
  private RouteSegment area;
  private PointCollection poiList;
  private DrawState selectionListener;
  private UserOptions settings;
    
  public PoiListAdapter(Context ctxt) {
    inflater = (LayoutInflater)ctxt.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    context = ctxt;
    area = null;
    poiList = null;
    settings = UserOptions.getInstance();
  }

  public PointCollection getPoiList() { return poiList; }
  
  public void setArea(RouteSegment area, DrawState d) {
    // The collection is fetched only here, so the adapter keeps showing it until setArea is called
    // again, even if the iterator moves on.
    this.area = area;
    poiList = this.area.getIterator().currentPoint();
    selectionListener = d;
  }
  
  @Override
  public int getCount() {
    return (poiList != null) ? poiList.size() : 0;
  }

  @Override
  public Object getItem(int ndx) {
    // Out-of-range or missing-list lookups return null instead of throwing.
    return (poiList != null && ndx >= 0 && ndx < poiList.size())
        ? poiList.getPoint(ndx) : null;
  }

  @Override
  public long getItemId(int ndx) {
    // The row id is simply the position.
    return ndx;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    RelativeLayout vi;
    // Reuses a recycled row when given one; otherwise inflates against parent without attaching
    // it, so the row gets the parent's layout params.
    if (convertView == null) {
      vi = (RelativeLayout)inflater.inflate(LayoutIds.poi_entry, parent, false);
    }
    else {
      vi=(RelativeLayout)convertView;
    }

    TextView nameLabel = (TextView)vi.findViewById(ViewIds.topLeft);
    TextView positionLabel = (TextView)vi.findViewById(ViewIds.secondLine);

    // Defaults to blank texts and resource 0, and every label and the icon are reassigned below,
    // so a recycled row never keeps its earlier text.
    String poiName = "";
    String poiPosition = "";
    int imageResId = 0;
    if (poiList != null) {
      TrailPoint poi = poiList.getPoint(position);
      if (poi != null) {
        poiName = poi.getName();
        float lat = poi.getLatitude();
        float lon = poi.getLongitude();
        float elev = poi.getAltitude();
        poiPosition = settings.formatPoint(lat, lon, elev);
        imageResId = GroupedListAdapter.iconFor(poi.getCategory());
      }
    }
    
    nameLabel.setText(poiName);
    positionLabel.setText(poiPosition);
      
    ImageView imageView = (ImageView)vi.findViewById(ViewIds.rightIcon);
    imageView.setImageResource(imageResId);
        
    return vi;
  }
}
