/*
 * Steps an index over the point collection that a RouteSegment's mode selects. When that
 * collection is the segment's start collection, moves stay within minIndex..maxIndex, otherwise
 * within 0..size-1. next and previous return the new index, or -1 without moving at a bound or
 * with no collection, and hasNext and hasPrevious test the same conditions. seekTo writes to the
 * segment's index for its mode, not to this iterator.
 */
package milator.chart;

import milator.data.PointCollection;

public class RouteIterator {
	int index;
	final RouteSegment segment;

	RouteIterator(RouteSegment s) {
		this.segment = s;
		setIndex(0);
	}

	public int next() {
		PointCollection p = currentPoint();
		int idx = -1;
		// Identity test: true whenever the active collection is the same object as startPoint.
		boolean reversed = (p == segment.startPoint);
		if(!reversed) {
			if(p != null && index + 1 < p.size()) {
				index++;
				idx = index;
			}
		} else {
			// With range 0..9 at index 9, 10 <= 9 fails and -1 is returned.
			if(p != null && index + 1 <= segment.maxIndex && index >= segment.minIndex) {
				index++;
				idx = index;
			}
		}
		return idx;
	}

	public void setIndex(int idx) {
		index = idx;
	}

	public int previous() {
		int idx = - 1;
		boolean reversed = false;
		PointCollection p = currentPoint();
		reversed = (p == segment.startPoint);
		if(!reversed) {
			if(p != null && index > 0 && index < p.size()) {
				index--;
				idx = index;
			}
		} else {
			if(p != null && index > segment.minIndex && index <= segment.maxIndex) {
				index--;
				idx = index;
			}
		}
		return idx;
	}

	public void seekTo(int position) {
		short type = segment.getMode();
		// With mode -1 nothing is written.
		if(type == 0) {
			segment.setEndIndex(position);
		} else if(type == 1) {
			segment.setStartIndex(position);
		} else if(type == 2) {
			segment.setCurrentIndex(position);
		}
	}

	public boolean hasNext() {
		PointCollection p = currentPoint();
		boolean reversed = (p == segment.startPoint);
		if(!reversed) {
			return (p != null && index + 1 < p.size());
		} else {
			return (p != null && index + 1 <= segment.maxIndex && index >= segment.minIndex);
		}
	}

	public boolean hasPrevious() {
		PointCollection p = currentPoint();
		boolean reversed = (p == segment.startPoint);
		if(!reversed) {
			return(p != null && index > 0 && index < p.size());
		} else {
			return (p != null && index > segment.minIndex && index <= segment.maxIndex);
		}
	}

	/** Point collection for the segment's mode: 0 = end, 1 = start, 2 = current. */
	public PointCollection currentPoint() {
		PointCollection p = null;
		short mode = segment.getMode();
		if(mode == 0)
			p = segment.endPoint;
		else if(mode == 1)
			p = segment.startPoint;
		else if(mode == 2)
			p = segment.currentPoint;
		return p;
	}

} // RouteIterator
