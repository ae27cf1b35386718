/*
 * Generates synthetic GPS fixes for tests. along places evenly spaced fixes on a polyline, with
 * rising time and linearly changing altitude. liftAndRun builds a lift ride followed by a run, and
 * record feeds fixes into a Track and saves it through the track store into a folder for a map
 * key.
 */
package milator.test;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;
import android.location.LocationManager;

/**
 * GPS fixes along polylines of the shipped Alpine Test Resort: a ride up a lift, a run down a
 * trail, one fix every stepMetres at the given speed.
 */
public class Rides {
	public static final double[][] GONDOLA_VALLEY = { { 45.9900, 7.7200 }, { 45.9950, 7.7262 }, { 46.0000, 7.7325 },
			{ 46.0050, 7.7387 }, { 46.0100, 7.7450 } };
	public static final double[][] BLUE_VALLEY_RUN = { { 46.0100, 7.7450 }, { 46.0060, 7.7520 }, { 46.0000, 7.7550 },
			{ 45.9950, 7.7450 }, { 45.9900, 7.7220 } };

	/** Fixes along the line, starting at time start (ms), speed in m/s, altitude going by climb a metre. */
	public static List<Location> along(double[][] line, long start, float speed, double stepMetres, double altitude, double climb) {
		List<Location> fixes = new ArrayList<>();
		long t = start;
		for (int i = 1; i < line.length; i++) {
			double d = milator.util.GeoMath.haversineDistance(line[i - 1][0], line[i - 1][1], line[i][0], line[i][1]);
			// Each segment's haversine length is cut into ceil(d / stepMetres) pieces, with one
			// fix at the start of each piece. A segment's end is the next one's start, and the
			// final vertex gets no fix.
			int steps = (int) Math.ceil(d / stepMetres);
			for (int s = 0; s < steps; s++) {
				double f = (double) s / steps;
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLatitude(line[i - 1][0] + f * (line[i][0] - line[i - 1][0]));
				l.setLongitude(line[i - 1][1] + f * (line[i][1] - line[i - 1][1]));
				l.setAltitude(altitude);
				l.setSpeed(speed);
				l.setAccuracy(5);
				l.setTime(t);
				fixes.add(l);
				// Time always advances by the time stepMetres takes at this speed, for example 10
				// m at 5 m/s gives 2000 ms, whatever the real piece length. Altitude changes by
				// climb per metre, so 0.2 over 10 m adds 2 m per fix.
				t += (long) (1000 * stepMetres / speed);
				altitude += climb * stepMetres;
			}
		}
		return fixes;
	}

	/** A recording of these rides on an installed map, saved as the recording service saves it. */
	public static milator.tracks.TrackFolder record(String key, String name, List<Location>... rides) throws Exception {
		milator.tracker.Track track = new milator.tracker.Track();
		for (List<Location> ride : rides)
			for (Location l : ride)
				track.addLocation(l);
		milator.tracks.TrackFolder set = milator.tracks.TrackStore.getInstance().openFolder(key, name);
		milator.tracks.TrackStore.getInstance().saveTrackData(track, key, set, true);
		return set;
	}

	/** A ride up Gondola Valley, then down Blue Valley Run, starting at start (ms). */
	public static List<Location>[] liftAndRun(long start) {
		List<Location> lift = along(GONDOLA_VALLEY, start, 5, 10, 1500, 0.2);
		// The run starts 2 seconds after the lift's last fix, at 2090 m, and falls 1.5 m per 10 m
		// fix.
		List<Location> run = along(BLUE_VALLEY_RUN, lift.get(lift.size() - 1).getTime() + 2000, 10, 10, 2090, -0.15);
		return new List[] { lift, run };
	}
}
