/*
 * Describes one resort map: its zoom range, center, bounding box and install metadata (timestamp,
 * package name and southern-zone flag). The corner coordinates are copied into doubles at
 * construction, so containsCoords can test points with a small tolerance. toString writes the
 * fields as attributes of a single resort element.
 */
package milator.view;

import milator.geo.PointHolder;

public class ResortInfo {
	
	/**
	 * Each box edge is widened by this amount, in the same units as the coordinates, before a
	 * point is tested.
	 */
	private static double TOLERANCE = 0.00001;
	
	private int minZoom;
	private int maxZoom;
	private PointHolder center;
	private PointHolder topLeft;
	private PointHolder bottomRight;	
	private double topLat;
	private double topLong;
	private double bottomLat;
	private double bottomLong;
	private long timestamp = 0;
	private String pkg = "";
	private boolean south = false;

	public ResortInfo(int minZoom, int maxZoom, PointHolder center, PointHolder topLeft, 
			PointHolder bottomRight, long timestamp, String pkg, boolean south) {
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.center = center;
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		// topLeft and bottomRight must hold non-null points; their coordinates are read once here,
		// so later changes to those holders do not move the box.
		this.topLat = topLeft.getPoint().getLat();
		this.topLong = topLeft.getPoint().getLon();
		this.bottomLat = bottomRight.getPoint().getLat();
		this.bottomLong = bottomRight.getPoint().getLon();
		this.timestamp = timestamp;
		this.pkg = pkg;
		this.south = south;
	}
	
	/**
	 * @return the minZoom
	 */
	public int getMinZoom() {
		return minZoom;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	
	public boolean containsCoords(double lat, double lon) {
		// The test treats topLat as the north edge and topLong as the west edge. With topLat 47.0,
		// lat 47.000005 passes because 47.000005 - 0.00001 stays below 47.0, while 47.00002 fails.
		// Points exactly on an edge count as inside.
		boolean contained = true;
		double tolerance = TOLERANCE;
		if(lat - tolerance > topLat || lon + tolerance < topLong
		 || lat + tolerance < bottomLat || lon - tolerance > bottomLong)
		{			
			contained = false;
		}
		return contained;
	}
	
	public boolean contains(PointHolder point) {		
		return containsCoords(point.getPoint().getLat(),point.getPoint().getLon());
	}
	
	/**
	 * @return the maxZoom
	 */
	public int getMaxZoom() {
		return maxZoom;
	}
	/**
	 * @return the center
	 */
	public PointHolder getCenter() {
		return center;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}	
	
	public boolean isSouth() {
		return this.south;
	}

	/**
	 * The season flag of this map's days: a southern resort's season window is not the north's.
	 */
	public boolean isCacheable() {
		return isSouth();
	}

	/**
	 * How long this map has been installed, in ms since its timestamp.
	 */
	public long getDuration() {
		// A timestamp of 0 yields the full current epoch time in ms.
		return System.currentTimeMillis() - this.timestamp;
	}

	@Override
	public String toString() {		
		final StringBuffer buf = new StringBuffer();			
		buf.append("<resort ");
		buf.append(" minzoom=\""+getMinZoom()+"\" ");
		buf.append(" maxzoom=\""+getMaxZoom()+"\" ");
		double lon = getCenter().getPoint().getLon();
		double lat = getCenter().getPoint().getLat();
		// Doubles are written with Double.toString, so very small values appear in exponent form,
		// for example 1.0E-5.
		buf.append(" long=\""+lon+"\" ");
		buf.append(" lat=\""+lat+"\" ");
		
		buf.append(" tllong=\""+this.topLong+"\" ");
		buf.append(" tllat=\""+this.topLat+"\" ");
		buf.append(" brlong=\""+this.bottomLong+"\" ");
		buf.append(" brlat=\""+this.bottomLat+"\" ");
		buf.append(" dt=\""+this.timestamp+"\" ");
		// zone is written only for southern resorts and pkg only when it is non-null and
		// non-empty; the element body is always empty.
		if(this.south) {
			buf.append(" zone=\"south\" ");
		}
		if(this.pkg != null && !this.pkg.equals("")) {
			buf.append(" pkg=\""+this.pkg+"\" ");
		}
        buf.append(" >");
		buf.append("</" + "resort" + ">");
		return buf.toString();
	}
	
	
}
