/*
 * Immutable pair of normalised coordinates, set once in the constructor and exposed only through
 * getters.
 */
package milator.chart;

/**
 * A Mercator point normalised to 0..1 on both axes (x eastward from -180, y southward from the
 * top).
 */
public class NormalizedPoint {
	private final double x;
	private final double y;

	public NormalizedPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
