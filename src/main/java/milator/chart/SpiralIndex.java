/*
 * Keeps two shared spiral orders from SpiralGrid, a base grid sized from the larger screen side
 * and a wide one from the screen diagonal, both 2 plus one cell per 256 pixels. Only the first
 * initGrids call builds each grid; the getters need it to have run.
 */
package milator.chart;

import java.util.Comparator;

/**
 * Use a spiral index which iterates over the indices in an increasingly expanding spiral.
 */

public class SpiralIndex {
	
	private static int baseCount = -1, wideCount = -1;
	
	private static int[] baseOffsetX, baseOffsetY, baseIndices, wideOffsetX, wideOffsetY, wideIndices;
	
	static Comparator distanceComparator = new DistanceComparator();
	
	public static void initGrids(int w, int h) {
		if(baseIndices == null) {
			int maxDimension = Math.max(w, h);
			// e.g. 480x800: base 2 + 800/256 = 5, and the diagonal of about 932 also gives 5.
			int dim = 2 + maxDimension / 256;
			baseCount = dim * dim;
			SpiralGrid sg = new SpiralGrid(dim, dim);
			sg.build();

			baseIndices = sg.getSortedIndices();
			baseOffsetX = sg.getOffsetX();
			baseOffsetY = sg.getOffsetY();
		}
		if(wideIndices == null) {
			
			int hDim = 2 + (int) Math.sqrt(w * w + h * h) / 256;
			wideCount = hDim * hDim;
			SpiralGrid sg2 = new SpiralGrid(hDim, hDim);
			sg2.build();

			wideIndices = sg2.getSortedIndices();
			wideOffsetX = sg2.getOffsetX();
			wideOffsetY = sg2.getOffsetY();
		}
	}
	
	public static int[] getIndices(boolean wide) {
		return (!wide) ? baseIndices : wideIndices;
	}
	
	public static int[] getOffsetX(boolean wide) {
		return (!wide) ? baseOffsetX : wideOffsetX;
	}
	
	public static int[] getOffsetY(boolean wide) {
		return (!wide) ? baseOffsetY : wideOffsetY;
	}
	
	public static int getCount(boolean wide) {
		return (!wide) ? baseIndices.length: wideIndices.length;
	}

}
