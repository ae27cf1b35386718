/*
 * Marker kind and position; reset sets kind 0 and both coordinates to -1.
 */
package milator.chart;

public class Marker {
	public short kind;
	public int x, y;
	public boolean active;

	public Marker() {
		reset();
		active = false;
	}

	public void reset() {
		kind = 0;
		x = y = -1;
	}
} // Marker
