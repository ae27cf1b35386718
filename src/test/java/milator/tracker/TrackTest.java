/*
 * Round-trip test of Track. Two fixes are written to a byte stream and read into a new Track,
 * which is checked for start time, point latitude, point time and spacing. The result is then
 * exported as GPX and checked for the second latitude.
 */
package milator.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.location.Location;
import android.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	/**
	 * Builds a GPS fix with a fixed altitude of 1500 m and speed of 5 m/s, so only position and
	 * time vary.
	 */
	static Location fix(double lat, double lon, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(1500);
		l.setSpeed(5f);
		l.setTime(time);
		return l;
	}

	@Test
	public void recordedTrackReadsBackWithItsPointsAndTimes() throws Exception {
		Track track = new Track();
		track.addLocation(fix(46.5, 7.25, 1000000L));
		track.addLocation(fix(46.501, 7.251, 1003000L));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		track.writeTo(new DataOutputStream(bytes));

		Track read = new Track();
		read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1000000L, read.getHeader().getStartTime());
		Enumeration points = read.getPoints();
		GpsPoint first = (GpsPoint) points.nextElement();
		GpsPoint second = (GpsPoint) points.nextElement();
		assertEquals(46.501, second.lat, 1e-9);
		// The stored point time is relative to the track start: 1003000 minus 1000000 gives 3000.
		assertEquals(3000, second.time);
		// 0.001 degree of latitude and longitude at 46.5 N is about 136 m.
		assertEquals(136, first.distanceToPoint(second), 2);

		ByteArrayOutputStream gpx = new ByteArrayOutputStream();
		read.writeGpx(gpx);
		// Matches only a prefix, so further digits after 46.501 in the GPX latitude still pass.
		assertTrue(gpx.toString("UTF-8").contains("lat=\"46.501"));
	}
}
