package milator.util;

import milator.geo.GeoPoint;
import milator.chart.MercPoint;
import milator.chart.NormalizedPoint;

/**
 * Convert lat/lng and merc/tile values.
 */
public class TileProjection
{
    /**
     * Convert tile to lat/lng.
     *
     * @param mp source tile
     * @param zoom our current zoom level
     * @return lat/lng point
     */
    public static GeoPoint tileToLatLng(MercPoint mp, int zoom)
    {
        // World width in pixels at this zoom: 256 at zoom 0, 1024 at zoom 2. The product is
        // computed in int, so zoom must stay at or below 22.
        double totalTiles = (1 << zoom) * 256;
        double longitude = mp.mercX / totalTiles;
        // mercX and mercY are pixel coordinates; dividing gives 0..1, with y growing southward.
        double latitude = mp.mercY / totalTiles;
        // Inverse Mercator. A y of 0.5 gives exp(0) = 1 and atan = pi/4, so latitude 0; an x of 0
        // gives longitude -180.
        return new GeoPoint(
            (MathUtil.arctan(MathUtil.exp(-(latitude - 0.5)*2.0 * Math.PI)) - Math.PI / 4) * (360.0/Math.PI),
            (longitude - 0.5) * 360.0);
    }

    /**
     * Convert a lat/lng point to a tile
     *
     * @param latitude latitude
     * @param longitude longitude
     * @param zoom current zoom level
     * @return tile
     */
    public static MercPoint latLngToTile(double latitude, double longitude, int zoom)
    {
        NormalizedPoint np = toNormalizedPoint(latitude, longitude);
        double totalTiles = (1 << zoom) * 256;
        // The cast truncates; lat 0, lng 0 at zoom 1 gives (256, 256).
        return new MercPoint((int)(np.getX() * totalTiles), (int)(np.getY() * totalTiles));
    }

    /**
     * Convert lat/lng to a point of [0-1;0-1]
     *
     * @param latitude latitude
     * @param longitude logitude
     * @return normalized
     */
    private static NormalizedPoint toNormalizedPoint(double latitude, double longitude)
    {
        double x = longitude;
        // Only one wrap is applied: 190 becomes -170, but values above 540 stay out of range.
        if (x > 180.0)
            x -= 360.0;

        // Holds the Mercator ordinate ln(tan(pi/4 + lat/2)), which is 0 at the equator.
        final double sinLatitude = GeoMath.ln(Math.tan(Math.PI / 4 + Math.PI / 2 * latitude / 180.0));
        x = x / 360.0 + 0.5;
        double y = 0.5 - sinLatitude / Math.PI / 2.0;

        return new NormalizedPoint(x,y);
    }
    
    /**
     * Return the size of a pixel in meters.
     *
     * @param lat latitude
     * @param lng longitude
     * @param zoom current zoom level
     * @return size of a pixel in meters
     */
    public static double metersPerPixel(double lat, double lng, int zoom)
    {
        // 40075160 is the equatorial circumference in meters; on the equator at zoom 0 one pixel
        // covers about 156543 m.
        return 40075160 * Math.cos(lat * Math.PI/180.0) / (256 * (1 << zoom));     
    }
    
}
