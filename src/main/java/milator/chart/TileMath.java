package milator.chart;

import milator.util.GeoMath;

public class TileMath {
    /**
     * Identify a tile on the Mercator projection grid given a lat, lon and zoom. Also
     * returns the pixel within the tile.
     * 
     * @param lat latitude
     * @param lon longitude
     * @param zoom zoom level
     * 
     * @return an array with 4 elements: merc_x, merc_y, pixel_x, pixel_y
     */
	public static int[] latLonToTile(double lat, double lon, int zoom) {
		// x = (lon + 180) / 360 · 2^zoom, and each pixel value is 256 · tile value mod 256,
		// truncated toward zero. E.g. lat 0, lon 0, zoom 1 gives tile (1, 1) and pixel (0, 0).
		return new int[] {
				new Double(((lon + 180) / 360 * GeoMath.power(2.0, zoom)))
						.intValue(),
				new Double(
						((1 - GeoMath.ln(Math.tan(Math.toRadians(lat))
								+ 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * GeoMath
								.power(2.0, zoom))).intValue(),
				new Double((256 * ((lon + 180) / 360 * GeoMath.power(2.0, zoom))))
						.intValue() % 256,
				new Double(
						(256 * (1 - GeoMath.ln(Math.tan(Math.toRadians(lat))
								+ 1 / Math.cos(Math.toRadians(lat))) / Math.PI)
								/ 2 * GeoMath.power(2.0, zoom))).intValue() % 256 };
	}
}
