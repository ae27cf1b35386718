package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import milator.chart.MercPoint;
import milator.util.TileProjection;

/**
 * ZoomTrack is a hash according to a "zoom"
 *
 */
public class ZoomTrack {
	
	private int zoom;
	
	/**
	 * Key and value are the same MercPoint, so duplicate detection relies on MercPoint equals and
	 * hashCode.
	 */
	private Hashtable/*<TileTrack>*/ points;
	
	/**
	 * Instantite an empty point set
	 */
	public ZoomTrack() {
		zoom = -1;
		points = new Hashtable();
	}
	
	
	public ZoomTrack(int zoom) {
		this.zoom = zoom;
		points = new Hashtable();
	}
	
	/**
	 * The stream's zoom must equal the track's zoom. Points merge into those already present,
	 * unlike readFrom, which takes the zoom from the stream.
	 */
	public static void readInto(ZoomTrack track, DataInputStream in) throws IOException {
		int z = in.readInt();
		if (z != track.getZoom()) {
			throw new IOException("Attempt to unserialize a unique track of different zoom.");
		}
		try {
			// Points are read until end of stream. A point cut short by EOF is not added.
			while (true) {
				MercPoint put = new MercPoint();
				put.readFrom(in);
				track.addSample(put);
			}
		} catch( EOFException e) {
			// done
		} catch (Exception e) {
			throw new IOException(e.toString());
		} 
	}
	/**
	 * Get the zoom in use for segregating the set.
	 */
	public int getZoom() {
		return zoom;
	}
	
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	
	public void readFrom(DataInputStream in) throws IOException {
		zoom = in.readInt();
		try {
			while (true) {
				MercPoint put = new MercPoint();
				put.readFrom(in);
				addSample(put);
			}
		} catch( EOFException e) {
			// done
		} catch (Exception e) {
			throw new IOException(e.toString());
		} 
	}
	
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(zoom);
		// Hashtable order is unspecified, so the written point order can vary between writes.
		for (Enumeration e = points.elements(); e.hasMoreElements();) {
			MercPoint p = (MercPoint)e.nextElement();
			p.writeTo(out);
		}
	}
	
	/**
	 * Adds the sample unless an equal one is already present.
	 * @param sample
	 */
	public void addSample(MercPoint sample) {
		if (! points.containsKey(sample) ) 
			points.put(sample, sample);
	}
	
	public void addGpsPoint(GpsPoint point) {
		// The point is projected to a tile at this track's zoom. Points in the same tile add only
		// one sample.
		MercPoint mp = TileProjection.latLngToTile(point.lat, point.lon, zoom);
		addSample(mp);
	}
	
	public void clear() {
		points.clear();
	}
	
	public Enumeration getElements() {
		return points.elements();
	}
	
	/**
	 * Normalizes a zoom to be the one used in analyzing all tracks.
	 * @param zoom
	 */
	public static int normalizeZoom(int zoom) {
		// Returns the zoom unchanged.
		return zoom;
	}

}
