/*
 * Holds start, end and current point collections, each with an index, a mode choosing the active
 * one, and a min/max range bounding iteration over the start collection. Each index setter clears
 * the other two indices and reversed, so the setters leave at most one index set; setReversed and
 * resetIndices clear all three. setupSegment picks the mode and stores the collection and index
 * for it. One RouteIterator is created lazily and reused.
 */
package milator.chart;

import milator.data.PointCollection;

public class RouteSegment {
	/* Start and end and ranges */
	public PointCollection startPoint = null;
	int startIndex = -1;
	public PointCollection endPoint = null;
	int endIndex = - 1;
	RouteIterator iterator = null;
	/**
	 * -1 means no mode; the iterator then finds no collection.
	 */
	private short mode = -1;

	public PointCollection currentPoint = null;
	int currentIndex = -1;

	public boolean reversed = false;

	int minIndex = -1;
	int maxIndex = -1;

	private void setMode(short m) {
		mode = m;
	}

	public short getMode() {
		return mode;
	}

	public void setStartIndex(int startI) {
		startIndex = startI;
		endIndex = -1;
		currentIndex = -1;
		reversed = false;
	}

	public void setRange(int minIdx, int maxIdx) {
		minIndex = minIdx;
		maxIndex = maxIdx;
	}

	public void setStartPoint(PointCollection start) {
		startPoint = start;
	}

	/** Modes: 0 = end, 1 = start, 2 = current. */
	public void setupSegment(PointCollection activeCollection, int index, short lMode) {
		setMode(lMode);
		if(lMode == 0) {
			setEndPoint(activeCollection);
			setEndIndex(index);
		} else if(lMode == 1) {
			setStartPoint(activeCollection);
			setStartIndex(index);
			minIndex = 0;
			// Start mode spans the whole collection, e.g. 0..9 for ten points; the collection must
			// be non-null here.
			maxIndex = activeCollection.size() - 1;
		} else if(lMode == 2) {
			setCurrentPoint(activeCollection);
			setCurrentIndex(index);
		}
	}

	public void setReversed(boolean flag) {
		reversed = flag;
		endIndex = -1;
		startIndex = -1;
		currentIndex = -1;
	}

	public PointCollection getStartPoint() {
		return startPoint;
	}

	public void setEndIndex(int idx) {
		endIndex = idx;
		startIndex = -1;
		currentIndex  = -1;
		reversed = false;
	}

	public void setEndPoint(PointCollection endP) {
		endPoint = endP;
	}

	public PointCollection getEndPoint() {
		return endPoint;
	}


	public void setCurrentIndex(int idx) {
		endIndex = -1;
		startIndex = -1;
		currentIndex = idx;
		reversed = false;
	}

	public void setCurrentPoint(PointCollection currentP) {
		currentPoint = currentP;
	}

	/**
	 * Any type other than 0, 1 or 2 yields null.
	 */
	public PointCollection getPoint(int type) {
		PointCollection p = null;
		switch(type) {
		case 0: // end
			p = endPoint;
			break;
		case 1: // start
			p = startPoint;
			break;
		case 2: // current
			p = currentPoint;
			break;
		}
		return p;
	}

	/**
	 * Empties the current collection even when another mode is active, then leaves no mode set.
	 */
	public void clearCurrent() {
		if(currentPoint != null) {
			currentPoint.clear();
			currentPoint = null;
		}
		setMode((short) -1);
	}

	public int getMinIndex() {
		return minIndex;
	}

	public int getIndex(int type) {
		int index = -1;
		switch(type) {
		case 0: // end
			index = endIndex;
			break;
		case 1: // start
			index = startIndex;
			break;
		case 2: // current
			index = currentIndex;
			break;
		}
		return index;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	/**
	 * reversed alone makes the segment active even with every index at -1.
	 */
	public boolean isActive() {
		return startIndex != -1 || endIndex != -1  || currentIndex != -1 || reversed;
	}

	public void resetIndices() {
		startIndex = -1;
		endIndex = -1;
		currentIndex = -1;
		reversed = false;
	}

	public RouteIterator getIterator() {
		if(iterator == null) {
			iterator = new RouteIterator(this);
		}
		return iterator;
	}
} // RouteSegment
