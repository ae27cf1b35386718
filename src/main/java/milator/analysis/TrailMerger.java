/*
 * Chooses one IndexRecord per GPS point using a ring of at most 30 TrailState entries. mergeInto
 * compares each new state with those 7, 14, 21 and 28 positions back. It votes on candidate
 * segments that share a record number, then stores the state. When the ring is full, the oldest
 * state is resolved into a SegmentCandidate in results. Call mergeInto for each point, then
 * flushAll to emit the rest, then getResults.
 */
package milator.analysis;

import java.util.Vector;

import milator.tracker.GpsPoint;
import spatial.index.IndexRecord;

public class TrailMerger {
    /**
     * Return codes of comparePaths.
     */
    private static int FIRST = 1;
    private static int SECOND = 2;
    private static int NONE = 3;
    
    private TrailState[] buckets;
    /**
     * size runs from 0 to 30; writeIndex is the next slot to fill.
     */
    short size ; // current count of histogram entries
    short writeIndex ;
    Vector results;

    public TrailMerger() {
        buckets = new TrailState[30];
        size = 0;
        writeIndex = 0;
        results = new Vector();
   }

    /**
     * Returns NONE for a null path, differing record numbers or a non-leaf. Returns FIRST when
     * path1 is shorter. Otherwise it returns FIRST only when position1 is strictly nearer path2's
     * minimum corner, so a tie gives SECOND.
     */
    int comparePaths(IndexRecord path1, IndexRecord path2, 
			  GpsPoint position1,
			  GpsPoint position2) {
		 
		int result = NONE;

		if ((path1 == null) || (path2 == null)) {
			return result;
		}
		if (path1.recordNumber != path2.recordNumber)
		{
		result = NONE; // different records
		}
		else if (!path1.isLeaf())
		{
		// not a leaf
		result = NONE;
		}
		else
		{
			if (path1.getLength() < path2.getLength()) {
				result = FIRST;
			}
			else {
				// choose the position closer to the second path's minimum corner
				float firstX = path2.getMinX();
				float firstY = path2.getMinY();
				
				double firstDistance = position1.distanceTo(firstX, firstY);
				double secondDistance = position2.distanceTo(firstX, firstY);
				if (firstDistance < secondDistance) {
				result = FIRST;
				}
				else {
				result = SECOND;
				}
			}
		}
		
		return result;
	}
    
    public void flushAll()
    {
    	while (size > 0) {
    		flushOldest(true);
    	}
    }
    
    

	/**
	 * Offsets count back from writeIndex while within size. Example: size 20 and writeIndex 5
	 * visit slots 28 and 21 (offsets 7 and 14), then stop at offset 21. At most 4 older states are
	 * compared.
	 */
	void mergeInto(TrailState newState) {
		// compare against every seventh bucket in history
		int bucketsFromOldest = 7;
		while ((bucketsFromOldest <= size) && (bucketsFromOldest <= 30)) {
			int index = (30 +
					writeIndex - bucketsFromOldest) % 30;
			TrailState oldState = buckets[index];
			mergeBuckets(oldState, newState);
			bucketsFromOldest += 7;
		}
		
		//put in new bucket
		advance(newState);
		
	}
	
		  
    /**
     * Only entries with the same record number change. Both entries move in the same direction: up
     * when the first is shorter, down when it is longer. On equal-length leaves, comparePaths
     * decides.
     */
    void updateCounts(TrailState state1, int x, TrailState state2, int y)
	      {
		        IndexRecord segment1 = state1.segments[x];
			    IndexRecord segment2 = state2.segments[y];

		         if (segment1.recordNumber == segment2.recordNumber)
		         {
		           // potential match - compare
			    	 if (segment1.getLength() < segment2.getLength())
		            {
		             //first is shorter
		              state1.counts[x]++;
		              state2.counts[y]++;
		            }
		            else if (segment1.getLength() > segment2.getLength()) 
		            {
		              // second is shorter
		              state1.counts[x]--;
		              state2.counts[y]--;
		            }
		            else if ((segment1.getLength() ==
		            		segment2.getLength()) &&
		            		segment1.isLeaf())
		            {
		              int match = comparePaths(segment1, segment2, state1.point,
		                      state2.point);
		              if (match == SECOND)
		              {
		                 state1.counts[x]--;
		                 state2.counts[y]--;
		              }
		              else if (match == FIRST)
		              {
		                 state1.counts[x]++;
		                 state2.counts[y]++;
		              }
		            }
		         }
	      }
	
	/**
	 * When both states hold a single entry already at 2 or more, no votes change. An entry at -3
	 * or lower is frozen out of further voting.
	 */
	void mergeBuckets(TrailState first, TrailState second) {
		// skip when both hold a single entry whose count is already at least 2
		if ((first.count != 1) || (second.count != 1) ||
				(first.counts[0] < 2) ||
				(second.counts[0] < 2)) {
		for (int x=0; x < first.count; x++) {
			if (first.counts[x] <= -3) {
				// skip entries at or below -3
				continue;
			}
			for (int y=0; y < second.count; y++) {
				if (second.counts[y] <= -3) {
					// skip entries at or below -3
					continue;
				}
				updateCounts(first, x, second, y);
			}
		}
		}
	}
	
	/**
	 * Runs only when the ring is full, or on a final flush with entries left. When full, the
	 * oldest slot equals writeIndex; for example, writeIndex 4 and size 30 give slot 4.
	 */
	void flushOldest(boolean finalFlush) {
			if ((size == 30) ||
				(finalFlush && (size > 0)))
			{
			int oldest = (30 + 
					writeIndex - size) % 30;
			int maxIndex = -1;
			int maxCount = Integer.MIN_VALUE;
			for (int x=0; x < buckets[oldest].count; x++) {
				int count = buckets[oldest].counts[x];
		       if (count >= 0) {
		    	   if (count > maxCount) {
		    	   // A non-leaf with a higher count raises the bar without being chosen. Example:
		    	   // counts [1 leaf, 3 node, 2 leaf] select leaf 0, since 2 does not beat 3.
		    	   if (buckets[oldest].segments[x].isLeaf()){
		    		   	maxCount = count;
		    			maxIndex = x;
		    	        }
		    	   else {
		    		   // a node raises the maximum without being selected
		    		   maxCount = count;
		    	        }
		    	}
			}
			}
			SegmentCandidate candidate;
			if (maxIndex >= 0) {
				// the leaf with the highest count
				candidate =  new SegmentCandidate(buckets[oldest].segments[maxIndex],
						buckets[oldest].point);
				results.addElement(candidate);
			}
			else if (buckets[oldest].count > 0) {
				// When no leaf was chosen: a first entry at 0 or below falls back to the first
				// later non-negative entry, leaf or not. Otherwise the first entry is taken as is.
				if (buckets[oldest].counts[0] <= 0) {
					// take the first later entry with a non-negative count
					IndexRecord segment = null;
					// If no later entry is non-negative, segment stays null and a null candidate
					// is added.
					for (int x=1; x < buckets[oldest].count; x++) {
						if (buckets[oldest].counts[x] >= 0) {
							segment = buckets[oldest].segments[x];
							break;
						}
					}
					candidate = new SegmentCandidate(segment,
							buckets[oldest].point);
					results.addElement(candidate);
				}
				else {
					candidate = new SegmentCandidate(buckets[oldest].segments[0],
							buckets[oldest].point);
					results.addElement(candidate);
					}
			}
			else {
				// empty state
				candidate = new SegmentCandidate(null,
						buckets[oldest].point);
				results.addElement(candidate);
			}
			// The slot is freed before store reuses it at writeIndex.
			buckets[oldest] = null;
				size--;
			}
	 }

	
      public Vector getResults()
      {
         return results;
      }


	void advance(TrailState newState) {
		// Flushing first means a full ring frees exactly the slot that store writes next.
		flushOldest(false);
		store(newState);
	}
	
    void store(TrailState newState) {
        buckets[writeIndex] = newState;
        writeIndex = (short) ((writeIndex + 1) % 30);
        size++;
        // The clamp keeps size at 30; advance has already flushed, so a full ring never overwrites
        // an unflushed state.
        if (size > 30)
        	size = 30;
    }

}
