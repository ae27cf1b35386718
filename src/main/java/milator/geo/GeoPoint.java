package milator.geo;

/**
 * Any location on the surface of the globe specified by its latitude,
 * longitude.
 */
public class GeoPoint extends PointHolder {
    public double lat;
    public double lon;
    
    public GeoPoint(double aLat, double aLon) {
        lat = aLat;
        lon = aLon;
    }
    
    /**
     * Returns this rather than a copy, so later changes to lat and lon are seen by everyone
     * holding the result.
     */
    @Override
    public GeoPoint getPoint() {
        return this;
    }
    
    /**
     * @return latitude in decimal degrees, North being positive, South negative
     */
    public double getLat() {
        return lat;
    }
    
    /**
     * @return longitude in decimal degrees. East being positive, West negative.
     */
    public double getLon() {
        return lon;
    }
}
