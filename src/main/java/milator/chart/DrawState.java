package milator.chart;

import android.graphics.Canvas;

import milator.geo.PointHolder;
import milator.util.TileProjection;

/**
 * The current state of the chart. This includes the center, the zoom level,
 * the start and end points, etc.
 */
public class DrawState {
    public Canvas canvas;
    private PointHolder center;
    public int width;
    public int height;
    public int zoom;
    /**
     * Always kept in tile coordinates at the current zoom; every setter that changes the center or
     * the zoom recomputes it.
     */
    private MercPoint centerMerc;
    public PointHolder startPoint;
    public MercPoint startMerc;
    public PointHolder endPoint;
    public MercPoint endMerc;
    /**
     * Holds meters per pixel at the end point, set by setEnd and setZoom, and keeps its old value
     * when the end point is cleared.
     */
    public double bearing = 0.0D;
    public float rotation = 0.0F;
    public float scale = 1.0F;

    /**
     * Constructor
     * 
     * @param canvas   The drawing canvas
     * @param center   The center point
     * @param zoom     Zoom level
     * @param width    View width
     * @param height   View height
     * @param scale    Scale factor
     */
    public DrawState(Canvas canvas, PointHolder center, int zoom, int width, int height, float scale) {
        this.canvas = canvas;
        this.center = center;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
        // center must be non-null; its projection fixes centerMerc at the given zoom.
        this.centerMerc = 
            TileProjection.latLngToTile(this.center.getPoint().getLat(), this.center.getPoint().getLon(), this.zoom);
        this.startPoint = null;
        this.startMerc = null;
        this.endPoint = null;
        this.endMerc = null;
        this.bearing = 0.0D;
        this.rotation = 0.0F;
        this.scale = scale;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Sets the zoom level and updates any Mercator coordinates as necessary.
     * @param zoom    The zoom level.
     */
    public void setZoom(int zoom) {
        // The same zoom returns early and leaves every Mercator point untouched.
        if (this.zoom == zoom)
            return;
        this.zoom = zoom;
        this.centerMerc = TileProjection.latLngToTile(center.getPoint().getLat(), center.getPoint().getLon(), this.zoom);
        if (startPoint != null) {
            startMerc = 
                TileProjection.latLngToTile(startPoint.getPoint().getLat(), startPoint.getPoint().getLon(), this.zoom);
        } else {
            startMerc = null;
        }
        if (endPoint != null) {
            double pointLat = endPoint.getPoint().getLat();
            double pointLon = endPoint.getPoint().getLon();
            endMerc = TileProjection.latLngToTile(pointLat, pointLon, this.zoom);
            this.bearing = TileProjection.metersPerPixel(pointLat, pointLon, this.zoom);
        } else {
            this.endMerc = null;
        }
    }

    /**
     * Set the canvas to draw on.
     * @param canvas  The drawing canvas
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the center point  of the chart.
     * @param pointHolder  Center
     */
    public void setCenter(PointHolder pointHolder) {
        center = pointHolder;
        this.centerMerc = 
            TileProjection.latLngToTile(center.getPoint().getLat(), center.getPoint().getLon(), zoom);
    }

    /**
     * mercPoint is read at the given zoom. If that differs from the current zoom, it is converted
     * through lat/lon back to the current zoom. When the zooms match, the caller's object itself
     * becomes centerMerc.
     */
    public void setCenterFromMerc(MercPoint mercPoint, int zoom) {
        centerMerc = mercPoint;
        this.center = TileProjection.tileToLatLng(centerMerc, zoom);
        if (zoom != this.zoom) {
            this.centerMerc = TileProjection.latLngToTile(center.getPoint().getLat(), center.getPoint().getLon(),
                    this.zoom);
        }
    }

    public PointHolder getCenter() {
        return center;
    }

    /**
     * Mercator points do not depend on view size, so the size setters reproject nothing.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set the starting point position.
     * 
     * If the supplied start point is null, this will reset the state of this to include
     * no start point.
     * 
     * @param point  The new start point, or null
     */
    public void setStart(PointHolder point) {
        // startMerc follows startPoint and is projected at the current zoom; null clears both.
        startPoint = point;
        if (startPoint != null) {
            startMerc = 
                TileProjection.latLngToTile(startPoint.getPoint().getLat(), startPoint.getPoint().getLon(), zoom);
        } else {
            startMerc = null;
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets the end point.
     * @param pointHolder   The new end point
     */
    public void setEnd(PointHolder pointHolder) {
        endPoint = pointHolder;
        if (endPoint != null) {
            double pointLat = endPoint.getPoint().getLat();
            double pointLon = endPoint.getPoint().getLon();
            endMerc = TileProjection.latLngToTile(pointLat, pointLon, zoom);
            bearing = TileProjection.metersPerPixel(pointLat, pointLon, zoom);
        } else {
            endMerc = null;
        }
    }

    public int getHeight() {
        return height;
    }

    public int getZoom() {
        return zoom;
    }

    public MercPoint getCenterMerc() {
        return centerMerc;
    }

    public MercPoint getStartMerc() {
        return startMerc;
    }
}
