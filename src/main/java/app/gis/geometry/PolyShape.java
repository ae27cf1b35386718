package app.gis.geometry;

/**
 * Conceptually, a polygon is a closed two-dimensional region formed from
 * straight lines. These lines form a closed path, called the boundary of the
 * polygon.
 * 
 * Internally, we store and manipulate a polygon as an array of points in floats
 * values [latitude1, longitude1, latitude2, longitude2, latitude3, ...].
 * 
 * Notes: if you provide an array with an odd number of floats, that extra
 * float is not counted as a point.
 * 
 */

public abstract class PolyShape extends Shape {
    /**
     * The array may be longer than needed; only the first 2 * pointCount floats hold points.
     */
    public float[] points;
    protected int pointCount;

    /**
     * An empty Polygon.
     */
    public PolyShape() {
        this(0);
    }

    /**
     * Create a Polygon with the associated max points of the Polygon. Note that
     * with this constructor, means the number of points of the polygon is zero.
     * 
     * @param maxPoints
     *            the length of the coordinate pair arrays representing the X
     *            and Y coordinate
     */
    public PolyShape(int maxPoints) {
        /*
         * if this value is zero or less, we assume the caller doesn't really
         * know
         */
        if (maxPoints <= 0)
            maxPoints = 10; // a reasonable number...

        // A maxPoints of zero or less becomes 10, giving a 20-float array with pointCount 0.
        points = new float[2 * maxPoints]; // interleaved lat/lon
        pointCount = 0;
    }

    /**
     * Returns the LatLon point at index.
     */
    public LatLonPoint getPoint(int index) {
        // Point i maps to floats 2i (lat) and 2i+1 (lon), e.g. point 3 reads floats 6 and 7.
        index = 2 * index;
        // Float arguments select the latitude-first constructor.
        return new LatLonPoint(points[index], points[index + 1]);
    }

    public void setPoints(float[] points) {
        // Copies the caller's array, so later changes to it do not affect this shape. An odd
        // trailing float is kept but not counted: 7 floats give pointCount 3.
        this.points = new float[points.length];
        System.arraycopy(points, 0, this.points, 0, points.length);
        this.pointCount = points.length / 2;
        // Rectangle overrides this with a no-op; the Shape default only prints a message.
        updateBounds();
    }

    /**
     * Returns the backing array itself, spare capacity included; changes to it change this shape.
     */
    public float[] getPoints() {
        return points;
    }

    /**
     * Returns point count.
     */
    public int getPointCount() {
        return pointCount;
    }

    public float[] getCoordinates() {
        return points;
    }

    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof PolyShape) {
            PolyShape pt = (PolyShape) object;
            // After the counts match, the floats that hold points, spare capacity left out, are
            // compared with the same index in the other shape.
            if (pt.getPointCount() == getPointCount()) {
                result = true;
                // Compare each coordinate with other polygon
                // until a mismatch
                for (int i = 0; i < 2 * getPointCount(); i++) {
                    if (points[i] != pt.getCoordinates()[i]) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns a stirng representation of the polygon.
     * 
     * @return The <code>String</code> representation of the polygon.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Poly: [" + pointCount + "] {");
        // Prints only counted points and skips spare capacity.
        for (int i = 0, j = 0; i < pointCount; i++, j += 2) {
            sb.append("(" + points[j] + ", ");
            sb.append(points[j + 1] + ") ");
        }
        sb.append("}");

        return sb.toString();
    }
}
