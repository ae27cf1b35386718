/*
 * Operations a chart overlay offers for drawing and for mapping touches to points. MapOverlay
 * implements drawing, hit-testing by index and start-point containment, and leaves projectPoint,
 * prepare, findWaypointAt, findStartAt and findEndAt to its subclasses.
 */
package milator.chart;

import milator.geo.PointHolder;
import milator.tracker.ZoomTrack;
import milator.view.ResortInfo;

public interface OverlayHandler {
	public abstract int findNearestIndex(DrawState drawState, RouteSegment segment, int type, int xCoord, int yCoord);

	public abstract MercPoint projectPoint(DrawState drawState, PointHolder point);

	public abstract void draw(DrawState drawState);

	public abstract void onClick(DrawState drawState, Marker marker);

	public abstract void drawTrack(DrawState drawState, ResortInfo resortInfo, ZoomTrack track, int color);

	public abstract void drawWaypoints(RouteSegment segment, DrawState drawState, short type);

	public abstract boolean containsPoint(DrawState drawState, int xCoord, int yCoord);

	public abstract PointHolder findWaypointAt(DrawState drawState, int xCoord, int yCoord);

	public abstract void prepare(DrawState drawState);

	public abstract PointHolder findStartAt(DrawState drawState, int xCoord, int yCoord);

	public abstract PointHolder findEndAt(DrawState drawState, int xCoord, int yCoord);
}
