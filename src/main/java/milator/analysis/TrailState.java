package milator.analysis;

import milator.tracker.GpsPoint;
import spatial.index.IndexRecord;

/**
 * History entry for one point: up to three candidate records with a vote count each; count says
 * how many are valid.
 */
public class TrailState {
		int count;
		GpsPoint point;
		IndexRecord [] segments = new IndexRecord[3];
		double[] distances = new double[3];
		int[] counts = new int[3];
		
		
		public TrailState() {
			reset();
		}
		
		/**
		 * Only counts is cleared; segments and distances keep old values, so readers must stop at
		 * count.
		 */
		public void reset() {
			count = 0;
			point = null;
			for (int i=0;i< counts.length; i++) {
				counts[i] = 0;
			}
		}
	}
