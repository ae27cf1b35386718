package milator.analysis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import milator.tracks.FeatureList;
import milator.tracks.FeatureRecord;

/** Class to group various segments of a trail into consolidated segments. */
public class TrailGrouper {

	/**
	 * Only SAME changes the outcome; groupTrail flushes for PREV and NEXT alike.
	 */
	private static int TYPE_PREV = 1;
	private static int TYPE_NEXT = 2;
	private static int TYPE_SAME = 3;
	
	/* compare previous and current, return PREV | NEXT | SAME */
	private int compareTypes(FeatureRecord prevFeature, FeatureRecord nextFeature)
	{
	    // A first record never compares SAME, so it always starts a group. A change between lift
	    // and non-lift in either direction splits groups. Two lifts or two non-lifts compare SAME.
	    if (prevFeature == null) {
	        if (nextFeature.isLift()) {
	            return TYPE_NEXT;
	        } else {
	            return TYPE_PREV;
	        }
	    } else { 
	        if (!prevFeature.isLift() && nextFeature.isLift()) {
	            return TYPE_NEXT;
	        } else if (prevFeature.isLift() && !nextFeature.isLift()) {
	            return TYPE_PREV;
	        }
	    }
	    return TYPE_SAME;        
	}
	
	/**
	 * Groups are keyed by name in a Hashtable, so segments come out in no defined order rather
	 * than in record order.
	 */
	private void flushGroups(Vector entries, Hashtable grouper, FeatureList lifts)
	{
		/* enumerate the grouper building seg records */
		Enumeration keys = grouper.keys();
		TrailSegment parent = null;
		int addedCount = 0;
		
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Record rec = (Record) grouper.get(key);
			TrailStats stats = rec.getStats();
            
            short type = (lifts.getFeature(rec.getLiftIndex())).getType();
				
			// A non-lift group gets one RUN parent, placed before its segments and carrying their
			// totals.
			if (parent == null && type != FeatureList.TYPE_LIFT) {
				TrailStats pstats = new TrailStats();
                
                parent = new TrailSegment(FeatureList.TYPE_RUN, "RUN", pstats);
                appendSegment(parent, entries);
                addedCount++;
			}
			
			TrailSegment seg = new TrailSegment(type, key, stats);
            
            if (parent != null) {
            	parent.stats.merge(seg.stats);
            }
            appendSegment(seg, entries);
			addedCount++;
		}	
		/* if the parent run is too short, delete it and its children */
		if (parent != null) {
			// A RUN under 16 in distance is removed together with the segments after it, by
			// deleting the last addedCount entries. Index errors are ignored.
			if (parent.stats.distance < 16) {
				int entryCount = entries.size();
				int j = entryCount;
				for (int i = 1; i <= addedCount; i++) {
					int z = j - i;
					try {
						entries.removeElementAt(z);
					} catch (Exception e) {
						/* ignore */
					}
					
				}
			}		
		}
		grouper.clear();
	}
	
	private void addToGroup(Record trail, FeatureRecord lift, Hashtable grouper)
	{
		String key;
		
		// Records that share a feature name are merged into the first record's stats object, which
		// changes that input Record.
		key = lift.getName();
		if (!grouper.containsKey(key)) {
			grouper.put(key, trail);
		} else {
			Record parent = (Record) grouper.get(key);
			parent.getStats().merge(trail.getStats());
		}
	}
	
	private void appendSegment(TrailSegment segment, Vector entries)
	{
		/* check if this is a lift we should merge */
		if (!segment.isLift()) {
			entries.addElement(segment);
		} else {
			int count = entries.size();
			if (count < 3) {
				entries.addElement(segment);
			} else {
				TrailSegment interrupt = (TrailSegment) entries.lastElement();
				if (interrupt.getName().equals("UNKNOWN")) {
					TrailSegment prev =
						(TrailSegment) entries.elementAt(count - 3);
					if (prev.isLift() && prev.getName().equals(segment.getName())) {
						double d1 = interrupt.stats.distance;
						double d2 = segment.stats.distance;
						double d3 = prev.stats.distance;
						// If both lift distances are zero, the ratio is infinite or NaN and no
						// merge happens.
						double interval = d1 / (d2 + d3);
						if (interval <= 0.08) {
							prev.stats.merge(segment.stats);
							entries.removeElementAt(count - 1);
							entries.removeElementAt(count - 2);
						} else {
							entries.addElement(segment);
						}
					} else {
						entries.addElement(segment);
					}
				} else {
					entries.addElement(segment);
				}
			}
		}
	}
	
    /* 
     * Grouping implementation algorithm:
     * 
     * 1). Iterate trail records
     * 2). Compare previous trail and current trail types
     *   a). PREV - flush accumulator, then add to the accumulator
     *   b). NEXT - flush accumulator, then add to the accumulator
     *   c). SAME - add to the accumulator
     * 3). At end of iteration, flush accumulator
     * 4). Flushing adds a parent RUN for non-lift groups and discards
     *     parents whose total distance is below 16
     * 
     */
	public Vector groupTrail(Vector summaries, FeatureList lifts) 
	{	    
	    // Expects Records in track order, since each is compared with the one before it.
	    Vector entries = new Vector();
	    Hashtable grouper = new Hashtable();
		FeatureRecord prevFeature = null;
		FeatureRecord nextFeature = null;
				
		Enumeration e = summaries.elements();
		while (e.hasMoreElements()) {
			
			Record trail = (Record) e.nextElement();
			nextFeature = lifts.getFeature(trail.getLiftIndex());
			
            int res = compareTypes(prevFeature, nextFeature);
            if (res == TYPE_SAME) {
                addToGroup(trail, nextFeature, grouper);
			} else {
				/* flush */
				flushGroups(entries, grouper, lifts);
				addToGroup(trail, nextFeature, grouper);
			}
			prevFeature = nextFeature;
		}
		
		flushGroups(entries, grouper, lifts);
		return entries;
	}
}
