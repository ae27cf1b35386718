package app.gis.geometry;

import app.gis.config.AppConfig;

/**
 * Axis-aligned box stored as four corners [minLat, minLon, maxLat, minLon, maxLat, maxLon, minLat,
 * maxLon]; intersects reads the minimum at indexes 0,1 and the maximum at 4,5.
 */
public class Rectangle extends Polygon {

	/**
	 * An empty rectangle.
	 */
	static final public Rectangle EMPTY = new Rectangle();

	/**
	 * A representation of the whole world.
	 */
	static final public Rectangle WORLD = new Rectangle(new float[] { -90, -180, 90, -180, 90, 180, -90, 180 });

	/**
	 * Creates an empty rectangle.
	 * 
	 */
	public Rectangle() {
		super();
	}

	/**
	 * Creates a rectangle based on two corner points.
	 * 
	 * @param min
	 *            Minimum latitude and minimum longitude of the rectangle's
	 *            box.
	 * @param max
	 *            Maximum latitude and maximum longitude of the rectangle's
	 *            box.
	 */
	public Rectangle(LatLonPoint min, LatLonPoint max) {
		this(new float[] { min.lat, min.lon, max.lat, min.lon, max.lat, max.lon,
				min.lat, max.lon });
	}

	/**
	 * Creates a new rectangle from an array of coodinates [latitude, longitude,
	 * latitude, longitude, ...] holding its four corners.
	 */
	public Rectangle(float[] coordinates) {
		super(coordinates);
		// More than eight floats is only logged; construction still continues.
		if (coordinates.length > 8) {
			AppConfig.logger.error("Rectangles must be constructed with four points.", this);
		}

		// Need to ensure the rectangle is normalized
		// (i.e. the first index pair is less than the third index pair)
		if ((coordinates[0] > coordinates[4]) || (coordinates[1] > coordinates[5])) {
			float normalizedCoords[] = new float[8];
			normalizedCoords[0] = Math.min(coordinates[0], coordinates[4]);
			normalizedCoords[1] = Math.min(coordinates[1], coordinates[5]);
			normalizedCoords[2] = Math.max(coordinates[0], coordinates[4]);
			normalizedCoords[7] = Math.max(coordinates[1], coordinates[5]);
			normalizedCoords[6] = normalizedCoords[0];
			normalizedCoords[3] = normalizedCoords[1];
			normalizedCoords[4] = normalizedCoords[2];
			normalizedCoords[5] = normalizedCoords[7];
			this.points = normalizedCoords;
		}
	}

	/**
	 * Changes this rectangle so that the given point is included. This method
	 * expands the rectangle so that it covers the specified point.
	 * 
	 * @param singlePoint
	 *            the point to include
	 */
	public void expandTo(LatLonPoint singlePoint) {
		// If first point we'll set up the box array
		if (pointCount == 0) {
			// Generate the box coordinates yet to be used by the polygon
			// constructor
			points = new float[] { singlePoint.lat, singlePoint.lon,
					singlePoint.lat, singlePoint.lon, singlePoint.lat,
					singlePoint.lon, singlePoint.lat, singlePoint.lon };
			// Eight floats make four points; a first point yields a zero-size box at that point.
			pointCount = points.length / 2;
		}
		// Reset the boundary
		else {
			// If the min lon is smaller than current, reset
			if (points[1] > singlePoint.lon) {
				// Each bound is stored twice and both copies must move together. Example: box
				// (0,0)-(1,1) expanded to point (2,-1) becomes (0,-1)-(2,1).
				points[1] = singlePoint.lon;
				points[3] = singlePoint.lon;
			}
			// If the min lat is smaller than current, reset
			if (points[0] > singlePoint.lat) {
				points[0] = singlePoint.lat;
				points[6] = singlePoint.lat;
			}
			// If the max lon is bigger than current, reset
			if (points[5] < singlePoint.lon) {
				points[5] = singlePoint.lon;
				points[7] = singlePoint.lon;
			}
			// If the max lat is bigger than current, reset
			if (points[2] < singlePoint.lat) {
				points[2] = singlePoint.lat;
				points[4] = singlePoint.lat;
			}
		}
	}

	/**
	 * Determines if the specified Shape intersects the interior of this
	 * Rectangle.
	 * 
	 * @param r
	 *            the specified Shape to be tested
	 * @return <code>true</code> if the specified Shape intersects the interior
	 *         of this Rectangle; <code>false</code> otherwise.
	 */
	public final boolean intersects(Rectangle r) {
		// Comparisons are inclusive, so boxes that only touch at an edge still intersect; a null
		// argument gives false.
		return (r != null ? ((points[4] >= r.points[0])
				&& (points[0] <= r.points[4]) && (points[1] <= r.points[5]) && (points[5] >= r.points[1]))
				: false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.gis.geometry.PolyShape#getPointCount()
	 */
	public int getPointCount() {
		// Always 4 corners
		return 4;
	}

	/**
	 * Grows this box to cover all four corners of another. WORLD, EMPTY and null are skipped by
	 * identity, so an equal but distinct rectangle is still merged.
	 */
	public final void union(Rectangle another) {
		if ((another != WORLD) && (another != EMPTY) && (another != null)) {
			for (int i = 0; i < 4; i++) {
				expandTo(another.getPoint(i));
			}
		}
	}

	/**
	 * Don't ever need to update Rectangle
	 */
	public void updateBounds() {
	}

	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof Rectangle) {
			// Compare each coordinate with other polygon
			// until a mismatch
			Rectangle pt = (Rectangle) object;
			result = true;
			// Point counts are not compared, unlike PolyShape.equals; every float of this array
			// must match the other's at the same index.
			for (int i = 0; i < points.length; i++) {
				if (points[i] != pt.points[i]) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns a stirng representation of the Rectangle.
	 * 
	 * @return The <code>String</code> representation of the Rectangle.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Rectangle: [4] {");
		// Always prints four corners whatever pointCount holds; EMPTY prints four (0.0, 0.0) pairs
		// from its zero-filled array.
		for (int i = 0; i < 2 * 4; i += 2) {
			sb.append("(" + points[i] + ", ");
			sb.append(points[i + 1] + ") ");
		}
		sb.append("}");

		return sb.toString();
	}
}
