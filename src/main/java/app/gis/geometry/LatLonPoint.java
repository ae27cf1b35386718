package app.gis.geometry;

import app.geometry.FloatUtils;

/**
 * An object to represent a geographic location in latitude longitude
 * coordinates. The measures are in degrees: <em>Lat
 * </em> represents the north-south position on the globe, between -90
 * (south pole) and +90 (north pole). <em>Lon</em> the east-west position on the
 * globe, between -180 (west) and +180 (east). Both attributes can be set
 * arbritrarily (no normalization is done for out of bounds coordinates).
 * 
 */
public class LatLonPoint extends Shape {
	/**
	 * Precision in decimal places.
	 */
	protected int precision = 5;

	protected static float tolerance = (float) .01;
	public float lat = 0.0f;
	public float lon = 0.0f;

	/**
	 * Transient values, not serialized.
	 **/
	protected transient float cachedX = 0.0f;
	protected transient float cachedY = 0.0f;

	/**
	 * Creates a new instance of LatLonPoint
	 * 
	 * @param longitude
	 *            east-west longitude to Prime Meridian
	 * @param latitude
	 *            north-south latitue of the point to the equator
	 **/

	public LatLonPoint(double longitude, double latitude) {
		// Longitude comes first in this overload, latitude first in the float one; double
		// arguments select this one.
		setLatLon((float) latitude, (float) longitude);
	}

	public LatLonPoint(float latitude, float longitude) {
		setLatLon(latitude, longitude);
	}

	/**
	 * Distance of two points on earth surface
	 * 
	 * @param lat1
	 *            latitude of the first point
	 * @param lon1
	 *            longitude of the first point
	 * @param lat2
	 *            latitude of the second point
	 * @param lon2
	 *            longitude of the second point
	 * @return the distance in meters
	 **/
	public static double distance(float lat1, float lon1, float lat2, float lon2) {
		// Flat-earth approximation: the longitude difference is scaled by the cosine of the first
		// latitude (0.0174532925 converts degrees to radians) and 111195.18 turns degrees into
		// metres. Example: 1 degree of latitude gives 111195.18 m; at latitude 60, 1 degree of
		// longitude gives about 55597.6 m. There is no wrap at ±180, so points just either side of
		// it come out nearly 360 degrees apart.
		double deltaLat = lat1 - lat2;
		double deltaLon = (lon1 - lon2) * Math.cos(Math.abs(lat1) * 0.0174532925);

		return 111195.18 * (Math.sqrt(deltaLat * deltaLat + deltaLon * deltaLon)); // In
		// meters
	}

	/**
	 * Returns this point's north-to-south latitude (degreeLat).
	 * 
	 * @return the lat
	 * 
	 */
	public float getLat() {
		return lat;
	}

	/**
	 * Sets the <code>lat</code> and <code>lon</code> values.
	 * 
	 * @param latitude
	 *            the <code>lat</code> value to be set
	 * @param longitude
	 *            the <code>lon</code> value to be set
	 */
	public void setLatLon(float latitude, float longitude) {
		// Allow full range, but remember that after transformation
		// these values would not stay in a -180 to +180 range.
		lat = latitude;
		lon = longitude;
	}

	/**
	 * Returns this point's east-to-west longitude (degreeLon).
	 * 
	 * @return the lon
	 */
	public float getLon() {
		return lon;
	}

	/**
	 * Cloning is not supported.
	 * 
	 * @exception CloneNotSupportedException
	 *                always
	 */
	public Object clone() throws CloneNotSupportedException {
		System.out.println("Cloning not implemented yet");
		throw new CloneNotSupportedException("Cloning not implemented yet");
	}

	/**
	 * Compares this object to the specified object. The result is true if and
	 * only if the argument is a <code>LatLonPoint</code> with nearly equal
	 * coordinates.
	 * 
	 * @object obj The Object with which to compare. @return boolean
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof LatLonPoint) {
			LatLonPoint point = (LatLonPoint) obj;
			// Both coordinates must agree within the 1e-05 tolerance; exact float equality is not
			// required.
			if (FloatUtils.nearlyEquals(lat, point.lat, 1e-05F)
					&& (FloatUtils.nearlyEquals(lon, point.lon, 1e-05F))) {
				isEqual = true;
			}
		}

		return isEqual;
	}

	/**
	 * Returns a stirng representation of the LatLonPoint.
	 * 
	 * @return The <code>String</code> representation of the LatLonPoint.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("LatLonPoint[");
		sb.append("lat=").append(lat);
		sb.append(",lon=").append(lon);
		sb.append("]");
		return sb.toString();
	}
}
