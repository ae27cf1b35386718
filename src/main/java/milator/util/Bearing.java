/*
 * Computes the forward azimuth between two latitude and longitude points given in degrees.
 */
package milator.util;

public class Bearing {
	/**
	 * Initial great-circle bearing from point 1 to point 2, in degrees clockwise from north,
	 * 0 to 360.
	 */
	public static double calculate(float lat1, float lon1, float lat2, float lon2) {
		double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
		double dLon = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLon) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		// atan2 gives -180 to 180; adding 360 and taking the remainder maps -90 to 270, while 90
		// stays 90.
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}
}
