package milator.chart;

class GridCell {
	/** Distance from center of grid */
	float distance;

	/**
	 * Grid position before sorting, which links a sorted cell back to its offsets.
	 */
	int index;
	short offsetX, offsetY;
}
