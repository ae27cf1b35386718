package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import milator.geo.GeoPoint;
import milator.util.GeoMath;
import milator.util.SeasonDates;

/**
 * Value instance for track point
 * GPS Point is a geopoint (lat/lon) with an additional time instance and speed.
 * Supports serialization.
 *
 */
public final class GpsPoint extends GeoPoint {
	
	private static float zeroSpeed = 0f;
	
	/**
	 * Milliseconds since start of track for this point.
	 */
	public int time;
	
	/**
	 * Current speed in m/s.
	 */
	public float speed;
	
	/**
	 * GPS reported altitude.
	 */
	public float altitude;
	
	/**
	 * Accuracy of fix, metres.
	 */
	public float accuracy;
	
	/**
	 * Create an empty instance.
	 */
	public GpsPoint() {
		// Placeholder values (-1,-1) and NaN are meant to be overwritten by readFrom.
		super(-1,-1);
		speed = zeroSpeed;
		time = 0;
		accuracy = Float.NaN;
		altitude = Float.NaN;
	}
	
	/**
	 * Construct a point instance
	 * @param lat
	 * @param lon
	 */
	public GpsPoint(double lat, double lon, float speed, 
			int time, float accuracy, float altitude) {
		super(lat, lon);
		this.speed = speed;
		this.time = time;
		this.accuracy = accuracy;
		this.altitude = altitude;
	}
	
	/**
	 * return the distance to the give point specified in lat/lon
	 */
	public double distanceTo(double lat2, double lon2) {
		double d = GeoMath.haversineDistance(this.lat, this.lon, lat2, lon2);
		return d;
	}
	
	/**
	 * Distance from this to the specified point
	 * @param p
	 */
	public double distanceToPoint(GpsPoint p) {
		return distanceTo(p.lat, p.lon);
	}
	
	/**
	 * Read point from a serialized stream.
	 * @param in
	 * @throws IOException
	 */
	public void readFrom(DataInputStream in) throws IOException {
		try {
			
			// The record order is lon, lat, speed, time, accuracy, altitude, 8+8+4+4+4+4 = 32
			// bytes. It must match writeTo exactly.
			lon = in.readDouble();
			lat = in.readDouble();
			speed = in.readFloat();
			time = in.readInt();
			accuracy = in.readFloat();
			altitude = in.readFloat();
			
		} catch (EOFException e) {
			
			// Staying an EOFException lets Track.readFrom treat a short final record as end of
			// data, so that partial point is dropped.
			throw new EOFException("Error reading GPS Point: " + e.getMessage());
			
		}
	}
	
	/**
	 * Write this point to a stream. Expect match readFrom
	 * @param out
	 * @throws IOException
	 */
	public void writeTo(DataOutputStream out) throws IOException {
		
		out.writeDouble(lon);
		out.writeDouble(lat);
		out.writeFloat(speed);
		out.writeInt(time);
		out.writeFloat(accuracy);
		out.writeFloat(altitude);
		
	}
	
	public void writeGpx(OutputStream out, long trackStartTime, boolean posAltitude) throws IOException {
		// Absolute time is the track start plus the offset. For example, start 1 000 000 plus time
		// 2500 gives 1 002 500 ms.
		long trkpttime = trackStartTime + time;
		String pointTime = SeasonDates.formatUtcTime(trkpttime);
		String coords = "<trkpt lat=\"" + GeoMath.formatSixDecimals(lat)
				+ "\" lon=\"" + GeoMath.formatSixDecimals(lon)
							+ "\" >" +
							"<speed>" + speed + "</speed>" +
							"<ele>" + (posAltitude ? Math.abs(altitude)	: altitude) + "</ele>" +
							"<time>" + pointTime + "</time>" +
							"</trkpt>" + "\r\n";
		out.write(coords.getBytes("UTF-8"));
	}
	
	/**
	 * Pub getter
	 */
	public float getSpeed() {
		return speed;
	}
}
