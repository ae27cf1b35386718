/*
 * Orders grid cells by ascending distance from the grid center; equal distances compare as zero.
 */
package milator.chart;

import java.util.Comparator;

final class DistanceComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		GridCell t1 = (GridCell) o1;
		GridCell t2 = (GridCell) o2;

		float dist1 = t1.distance;
		float dist2 = t2.distance;

		return (dist1 < dist2) ? -1 : ((dist1 > dist2) ? 1 : 0);
	}
}
