/*
 * Folds TrailSegments into a single SkiSummary, optionally skipping everything before the first
 * lift in each segment list. groupedByDay stays false, so buildSummary always walks the input as
 * Pairs whose second element is a segment Vector. build() is the synchronous entry. run() does the
 * same and then reports to the StatusListener. refresh() stops the loops at the next segment or
 * group.
 */
package milator.analysis;

import java.util.Enumeration;
import java.util.Vector;

import milator.tracks.FeatureList;
import milator.util.Pair;
import milator.util.Refreshable;

public class SummaryBuilder implements Runnable, Refreshable {

	
	private volatile boolean cancelled ;
	boolean failed;
	String errorMessage;
	private StatusListener listener;
	private Vector segments; // Pairs whose second element is a segment list
	private Vector entries; // flat list of segments
	private boolean groupedByDay;
	SkiSummary summary;
	private boolean startsWithLift;
	
	public SummaryBuilder(StatusListener listener, Vector segments,
			boolean startsWithLift) {
		cancelled = false; // cancel flag
		failed = false; // error failed
		errorMessage = "";
		this.listener = listener;
		this.segments = segments;
		entries = null;
		groupedByDay = false;
		summary = new SkiSummary();
		this.startsWithLift = startsWithLift;
	}
	
	// when lftFirst is set, segments before the first lift are skipped
	private void addSegments(SkiSummary summary, Vector segs, boolean lftFirst)
	{
		 Enumeration segments = segs.elements();
		 boolean liftSeen = false;
		    while (segments.hasMoreElements() && !cancelled)
		     {
		       TrailSegment segment = (TrailSegment) segments.nextElement();
		       if (lftFirst && !liftSeen) {
			       if (segment.type != FeatureList.TYPE_LIFT) {
			    	   System.out.println("Ignoring non lift");
			    	   continue;
			       }
			       else {
			    	   liftSeen = true;
			       }
		       }
		     summary.addSegment(segment);
		     }
	}

	private void addEntries()
	{
		addSegments(summary, entries, startsWithLift);
	}
	
    private void addFromGroups()
    {
    	Enumeration days = segments.elements();
		while (days.hasMoreElements()) {
			Pair dayGroup = (Pair) days.nextElement();
			if (cancelled) {
				break;
			}
			Vector trail = (Vector) dayGroup.second;
			addSegments(summary, trail, startsWithLift);
		}
    }

	/**
	 * The true branch uses entries, which nothing here fills.
	 */
	private void buildSummary() {
		if (groupedByDay) {
			addEntries();
		}
		else {
		    addFromGroups();
		   }
		
	}
	
	/**
	 * Errors are recorded in failed and errorMessage, and no listener is called.
	 */
	public void build() {
		try {
			buildSummary();
		} catch (Exception e) {
			failed =true;
			errorMessage = e.toString();
		}
	}

	public SkiSummary getSummary() {
		return summary;
	}

	@Override
	public void refresh() {
		cancelled = true;
	}


	@Override
	public void run() {
		// The listener is called only when not cancelled, as finished: with the summary, or with
		// the error.
		try
		{
			buildSummary();
			if (!cancelled) {
				if (listener != null) {
					listener.onStatus(summary, true, errorMessage);
				}
		}
		}
		catch (Exception e) {
			if ((listener != null) && !cancelled) {
				listener.onStatus(null,true,  e.toString());
			}
		}
		
	}

	
}
