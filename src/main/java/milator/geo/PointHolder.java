/*
 * Base for anything that yields a GeoPoint; GeoPoint returns itself.
 */
package milator.geo;

public abstract class PointHolder {
	public abstract GeoPoint getPoint();
}
