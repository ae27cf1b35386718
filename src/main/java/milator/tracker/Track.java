package milator.tracker;

import android.location.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import milator.tracks.AppEdition;

/**
 * A track comprising of GPS Points. 
 * Encapsulates storage and serialization of a track.
 * 
 *
 */
public class Track {
	private Vector	points;
	private long	startTime;
	private String	name;
	private TrackHeader header;
	
	private boolean inProgress;
	
	private static int formatVersion = 1;
	private static String creator = "Example Trackworks";

	
	/**
	 * Instantiate an instance for an empty track
	 */
	public Track() {
		points = new Vector();
		// This is a creation-time placeholder. addLocation replaces it with the time of the first
		// fix.
		startTime = System.currentTimeMillis(); 
		name = "";
		header = null;
		inProgress = false;
	}
	
	
	/**
	 * Utility to convert a tile rack into the desired zoom convert to a list of non
	 * duplicated GPS tile points.
	 * @param track
	 * @param zoom
	 */
	public static ZoomTrack toZoomTrack(Track track, int zoom) {
		ZoomTrack z = new ZoomTrack(zoom);
		// Point order is lost. Points falling on the same tile collapse into one sample.
		for (Enumeration elements = track.getPoints(); elements.hasMoreElements();) {
			GpsPoint point = (GpsPoint)elements.nextElement();
			z.addGpsPoint(point);
		}
		return z;
	}
	
	/**
	 * Writes the format version, the start time and the current time.
	 */
	private void writeHeader(DataOutputStream out) throws IOException {
		
		out.writeInt(formatVersion);
		out.writeLong(startTime);
		
		long endTime = System.currentTimeMillis();
		out.writeLong(endTime);
	}
	
	public static void writeGpxHeader(OutputStream out) throws IOException {
		String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
	"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"" + creator + "\">\r\n"; 
		out.write(XML_HEADER.getBytes("UTF-8"));
	}
	
	public static void writeTrackStart(OutputStream out) throws IOException {
		out.write("<trk>\r\n<trkseg>\r\n".getBytes("UTF-8"));
	}
	
	public static void writeTrackEnd(OutputStream out) throws IOException {
		out.write("</trkseg>\r\n</trk>\r\n".getBytes("UTF-8"));
	}
	
	public static void writeGpxFooter(OutputStream out) throws IOException {
		out.write("</gpx>\r\n".getBytes("UTF-8"));
	}
	
	
	/**
	 * Read the header save from
	 * @param in
	 * @throws IOException
	 */
	public TrackHeader readHeader(DataInputStream in) throws IOException {
		
		int format_v = in.readInt();
		long startTime = in.readLong();
		long endTime = in.readLong();
		this.startTime = startTime;
		return new TrackHeader(this, startTime, endTime, format_v);
	}
	
	/**
	 * Appends the location as a point; the first point sets the track's start time.
	 * 
	 * @param location
	 */
	public void addLocation(Location location) {

		double lon = location.getLongitude();
		double lat = location.getLatitude();
		float  acc = location.getAccuracy();
		// Missing altitude or speed is stored as 0, not NaN.
		float  alt = (location.hasAltitude() ? (float)location.getAltitude() : 0f); 
		float spd = (location.hasSpeed() ? location.getSpeed() : 0f);
		
		long simtime;
		// The HD edition stamps points with the wall clock at receipt. Otherwise the fix's own
		// time is used.
		if (AppEdition.isHd()) {
			simtime = System.currentTimeMillis();
		} else {
			simtime = location.getTime();
		}
		GpsPoint p;
		
		if (points.size() > 0) {
			// The offset is narrowed to int, which holds at most 2 147 483 647 ms, about 24.8
			// days.
			p = new GpsPoint(lat, lon, spd, (int)(simtime - startTime), acc, alt);
		}
		else {
			// The first point defines the start time with offset 0. After clear(), the next point
			// starts a new time base.
			startTime = simtime;
			p = new GpsPoint(lat, lon, spd, 0, acc, alt);
		}
		
		addPoint(p);
	}
	
	/**
	 * Write this track using serialization
	 * @param out
	 * @throws IOException
	 */
	public void writeTo(DataOutputStream out) throws IOException {
		writeHeader(out);
        int numPoints = points.size();
        for (int ii = 0; ii < numPoints; ++ii) {
        	GpsPoint p = (GpsPoint)points.elementAt(ii);
        	p.writeTo(out);
        }
	}
	
	/**
	 * Only points are written here. The caller adds the GPX header, track start, track end and
	 * footer around them.
	 */
	public void writeGpx(OutputStream out) throws IOException {
		int numPoints = points.size();
		for (int ii = 0; ii < numPoints; ++ii) {
			GpsPoint p = (GpsPoint)points.elementAt(ii);
			p.writeGpx(out, startTime, false);
		}
	}
	
	/**
	 * Should be more specifc
	 * @param p
	 */
	public void addPoint(GpsPoint p) {
		points.addElement(p);
	}
	
	void setInProgress(boolean b) {
		inProgress = b;
	}
	
	/**
	 * Whether the track has no points.
	 */
	public boolean isEmpty() {
		return (points.size() == 0);
	}
	
	/**
	 * Returns an enumeration of the points along the track
	 */
	public Enumeration getPoints() {
		return points.elements();
	}

	/**
	 * Deseralize a previously serialized track.
	 * @param in
	 * @throws IOException
	 */
	public void readFrom(DataInputStream in) throws IOException {
		
		header = readHeader(in);
		points = new Vector();
		
		try {
			
			// Reading runs until end of stream. Any error other than EOF becomes an IOException.
			while (true) {
				
				GpsPoint p = new GpsPoint();
				p.readFrom(in);
				addPoint(p);
				
			}
			
		} catch (EOFException e) {
			
			// We reached end of the stream
			points.trimToSize();
			
		} catch (Exception e) {
			
			throw (new IOException(e.toString()));
			
		}
	}
	
	/**
	 * Clears the current track of any points
	 */
	public void clear() {
		// Clearing is refused while in progress, so a save can never empty the track being
		// recorded.
		if (!inProgress)
			points.removeAllElements();	
		else
			System.out.println("WONT CLEAR TRACK IN PROGRESS");
	}
	
	
	/**
	 * If this is a de serialize track. The de serialization will have filed this.
	 */
	public TrackHeader getHeader() {
			// Tracks not read from a stream get a fresh header with the end time set to now.
			return (header != null) ? header  
					: new TrackHeader(this, startTime, System.currentTimeMillis(), formatVersion);
	}	
}
