/*
 * Orders a grid's cells from its center outward and gives each cell's offsets from the center.
 * build must run before the getters, which return null until then.
 */
package milator.chart;

import java.util.Arrays;

/** Builds a sorted spiral iterator grid */

public class SpiralGrid {
	private GridCell[] cells;
	private int width, height;
	private int[] sortedIndices;
	private int[] offsetX, offsetY;

	public SpiralGrid(int width, int height) {
		this.width = width;
		this.height = height;

		cells = new GridCell[this.width * this.height];

		int c = width * height;
		for(int i = 0; i < c; i++) {
			cells[i] = new GridCell();
		}
	}

	private void computeDistances() {
		int centerY = width / 2;
		int centerX = height / 2;

		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {
				// In a 3x3 grid the center is cell 4 at distance 0, cells 1, 3, 5 and 7 follow at
				// 1, and corners at about 1.41.
				int k = i * height + j;
				int dx = i - centerY;
				int dy = j - centerX;

				float dist = (float) Math.sqrt(dx * dx + dy * dy);

				cells[k].distance = dist;
				cells[k].index = k;
				cells[k].offsetX = (short) dy;
				cells[k].offsetY = (short) dx;
			}
		}
	}

	private void sortByDistance() {
		Arrays.sort(cells, SpiralIndex.distanceComparator);
	}

	private void extractArrays() {
		int c = height * width;
		sortedIndices = new int[c];
		offsetX = new int[c];
		offsetY = new int[c];

		for(int i = 0; i < c; i++) {
			int index = cells[i].index;
			sortedIndices[i] = index;
			// Offsets are stored by original cell index, so callers read them through
			// sortedIndices[i].
			offsetX[index] = cells[i].offsetX;
			offsetY[index] = cells[i].offsetY;
		}
	}

	public void build() {
		computeDistances();
		sortByDistance();
		extractArrays();
	}

	public int[] getSortedIndices() {
		return sortedIndices;
	}

	public int[] getOffsetX() {
		return offsetX;
	}

	public int[] getOffsetY() {
		return offsetY;
	}
}
