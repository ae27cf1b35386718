/*
 * Builds an on-screen summary of trail segments. Lifts become header rows, and each run becomes a
 * tappable entry followed by a collapsible list of the segments that come after it. A footer
 * states the units in use. showSummary passes each group's segment vector to populate and then
 * adds that footer. Colors and icons follow the segment type, and numbers are formatted through
 * the shared UserOptions. clear empties both panels.
 */
package milator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Vector;

import milator.analysis.TrailSegment;
import milator.tracks.FeatureList;
import milator.tracks.UserOptions;
import milator.util.Pair;
import milator.util.SeasonDates;

class SummaryPanel {
	/**
	 * Lifts and runs are drawn in black; the other static colors belong to the difficulty types in
	 * colorForType, and unmatched types also fall back to black.
	 */
	static private int liftColor = Color.BLACK;
	static private int runColor = Color.BLACK;
	public static int greenColor = 0xFF01DF01;
	public static int blueColor = 0xFF2E9AFE;
	public static int rhombusColor = Color.BLACK;
	public static int unknownColor = 0xFFC0C0C0;
	public static int redColor = Color.RED;
	
	private LinearLayout rootView;
	private LinearLayout footerPanel;
	private LinearLayout contentPanel;
	private Context context;
	private LayoutInflater inflater;
	private EntryToggleListener entryToggleListener;
	private UserOptions units;
	private TextView statusView;

	public SummaryPanel(Context ctx) {
		context = ctx;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout)inflater.inflate(LayoutIds.summary_view, null);
		contentPanel = (LinearLayout)rootView.findViewById(ViewIds.contentPanel);
		entryToggleListener = new EntryToggleListener(this);
		units = UserOptions.getInstance();
		footerPanel = (LinearLayout)rootView.findViewById(ViewIds.footerPanel);
		statusView = null;
	}

	private void addFooterView(View view) {
		footerPanel.addView(view);
	}
	
    /**
     * Types with no match, such as runs and lifts, leave the icon's current image unchanged.
     */
    private void setIcon(ImageView icon, int type) {
    	if (type==FeatureList.TYPE_GREEN) {
    		icon.setImageResource(DrawableIds.greencircle);
    	} else if (type==FeatureList.TYPE_BLUE)  {
    		icon.setImageResource(DrawableIds.bluerectangle);
    	}  else if (type==FeatureList.TYPE_BLACK)  {
    	    icon.setImageResource(DrawableIds.rhombus);
    	}  else if (type==FeatureList.TYPE_UNKNOWN)  {
    		icon.setImageResource(DrawableIds.unknownrectangle);
    	}  else if (type==FeatureList.TYPE_RED)  {
    		icon.setImageResource(DrawableIds.redrectangle);
    	} 
    }
	
	
	/**
	 * With distance, speed and altitude units km, km/h and m, this gives "Dist in km, speed in
	 * km/h, Vert in m". The last part appears only when vertical display is on.
	 */
	private String buildInfoText() {
        String infoText = "Dist in " + units.getDistanceUnit() + ", speed in " + units.getSpeedUnit();
        
        if (units.isShowVertical()) {
        	infoText = infoText + ", Vert in " + units.getAltitudeUnit();
        }

        return infoText;
	}
	
	/**
	 * Each element is a Pair whose second item is a Vector of TrailSegment; the first item is not
	 * read.
	 */
	private void addGroups(Vector groups) {
		Enumeration e = groups.elements();
		while (e.hasMoreElements()) {
			Pair p = (Pair)e.nextElement();
			Vector v = (Vector)p.second;
			populate(v);
		}
	}
	
	/**
	 * The view is inflated once and then reused, but its text is rebuilt on every call so that
	 * unit changes show up.
	 */
	private TextView getStatusView() {
		if (statusView == null) {
			statusView = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, null);
			statusView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			statusView.setBackgroundColor(Color.GRAY);
		}

		if (statusView != null) {
			String infoText = buildInfoText();
        
        		statusView.setText(infoText);
		}
        	
		return statusView;
	}
	
    public int colorForType(int type) {
    	int color;
     
    	color = Color.BLACK;

    	if (type==FeatureList.TYPE_RUN) {
        		color=SummaryPanel.runColor;
    	} else if (type==FeatureList.TYPE_LIFT) {
        		color=SummaryPanel.liftColor;
        	} else if (type==FeatureList.TYPE_GREEN) {
        		color=SummaryPanel.greenColor;
        	} else if (type==FeatureList.TYPE_BLUE) {
        		color=SummaryPanel.blueColor;
        	} else if (type==FeatureList.TYPE_BLACK) {
        		color=SummaryPanel.rhombusColor;
        	} else if (type==FeatureList.TYPE_UNKNOWN) {
        		color=SummaryPanel.unknownColor;
        	} else if (type==FeatureList.TYPE_RED) {
        		color=SummaryPanel.redColor;
        	}  
    	
    	return color;
    }
    

	public View getView() {
		return rootView;
	}
	
	
    /**
     * Fills a run or trail row. The name is colored and the icon chosen by type, and the second
     * line reads max speed, average speed and duration. The top right shows distance with its
     * unit, prefixed by altitude when vertical display is on, for example "120 m, 1.5km".
     */
    void bindTrailEntry(View trailEntry, TrailSegment ts) {
		TextView nameView = (TextView)trailEntry.findViewById(ViewIds.topLeft);
		nameView.setTextColor(colorForType(ts.type));
		nameView.setText(ts.getName());
		ImageView icon = (ImageView)trailEntry.findViewById(ViewIds.icon);
		setIcon(icon, ts.type);
		String secondLine = units.formatSpeed(ts.stats.maximum) + " max, " + units.formatSpeed(ts.stats.average) + " avg, " + SeasonDates.formatDuration(ts.stats.time);
		((TextView)trailEntry.findViewById(ViewIds.secondLine)).setText(secondLine);
		TextView topRight = ((TextView)trailEntry.findViewById(ViewIds.topRight));
		
		String distStr = units.formatDistance(ts.stats.distance) + units.getDistanceUnit();
		if (units.isShowVertical()) {
			String altStr = units.formatAltitude(ts.stats.altitude)  + " " + units.getAltitudeUnit() + ", ";
			distStr = altStr + distStr;
		} 
		
		topRight.setText(distStr);
    }
    
    
	/**
	 * currentList is local, so each call starts with no run list. A segment that is neither a lift
	 * nor a run, arriving before any run, throws.
	 */
	public void populate(Vector segments) {
		LinearLayout currentList = null;
		boolean isFlightLog = UserOptions.getInstance().isSkiFlightLog();
		boolean hasSeenOneLift = false;
		
		Enumeration e = segments.elements();
		while (e.hasMoreElements()) {
			TrailSegment ts = (TrailSegment)e.nextElement();
			
			// In ski flight log mode, every segment before the first lift is dropped; after that,
			// this check is skipped.
			if (isFlightLog && !hasSeenOneLift) {
				if (ts.type != FeatureList.TYPE_LIFT) {
					System.out.println("Ignoring non lift");
					continue;
				} else {
					// skip everything before the first lift
					hasSeenOneLift = true;
				}
			}
			
			if (ts.type == FeatureList.TYPE_LIFT) {
				LinearLayout liftEntry = (LinearLayout)inflater.inflate(LayoutIds.lift_entry, null);
				((TextView)liftEntry.findViewById(ViewIds.liftName)).setText("Lift - " + ts.getName());
				contentPanel.addView(liftEntry);
			} else if (ts.type == FeatureList.TYPE_RUN) {
				LinearLayout trailList = null;
				// Inflating with the parent but attach set to false keeps the row's XML layout
				// params without attaching it, and the row is then added explicitly in order.
				View trailEntry = inflater.inflate(LayoutIds.run_entry, (ViewGroup)contentPanel, false);
				contentPanel.addView(trailEntry);
				trailList = new LinearLayout(context);
				trailList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				trailList.setOrientation(LinearLayout.VERTICAL);
				// Starts expanded; EntryToggleListener flips the Boolean and the list's visibility
				// on each tap.
				trailEntry.setTag(new Pair(Boolean.TRUE,  trailList));
				trailEntry.setOnClickListener(entryToggleListener);
				bindTrailEntry(trailEntry, ts);
				contentPanel.addView(trailList);
				// Later non-run segments go into this list even past a lift. For lift A, run R,
				// green G, lift B, blue X, both G and X land in R's list, which sits above B.
				currentList = trailList;
			} else {
				if (currentList == null) {
					throw new IllegalStateException("Two consecutive runs without a list getting created.");
				}
				View trailEntry = inflater.inflate(LayoutIds.trail_entry, (ViewGroup)currentList, false);
				currentList.addView(trailEntry);
				bindTrailEntry(trailEntry, ts);
			}
		}
	}

	/**
	 * Removing the footer's children also detaches the reused status view, so it can be added
	 * again.
	 */
	public void clear() {
		contentPanel.removeAllViews();
		footerPanel.removeAllViews();
	}

	/**
	 * Run clear before a second call, because the reused status view can only be added while it
	 * has no parent.
	 */
	public void showSummary(Vector summaryData) {
		addGroups(summaryData);
		TextView status = getStatusView();
		if (status != null) {
			addFooterView(status);
		}
	}

}
