/*
 * Receives playback output: a layer point, a labeled projected point, and reset.
 */
package milator.chart;

import milator.geo.PointHolder;

public interface OverlayController {
	void setLayer(PointHolder p);

	void showPoint(MercPoint p, String info);

	void reset();
}
