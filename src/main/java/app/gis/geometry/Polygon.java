package app.gis.geometry;

/**
 * A polygonal area defined by an ordered array of vertices; the sides of the
 * polygon are defined by lines joining those vertices.
 */

public class Polygon extends PolyShape {

    /**
     * Create a Polygon with the associated coordinate pair arrays.
     * 
     * @param coordinates
     *            [] an array with latitude and longitude positions.
     */
    public Polygon(float coordinates[]) {
        // copy the coordinates into this polygon
        setPoints(coordinates);
    }

    /**
     * An empty Polygon
     */
    public Polygon() {
    }

}
