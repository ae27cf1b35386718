/*
 * Draws range rings that measure from the chart center to the chosen end point. drawDistanceLabel
 * is the entry point: it stores the view size, turns the end point into screen pixels and measures
 * the great-circle distance. It then has drawPointer draw rings centred on the end point and a
 * line to the screen center, and writes distance and bearing in a box at the top edge. drawPointer
 * and drawRing rely on the stored view size, and no ring appears until setRadius has given
 * ringRadius a positive value.
 */
package milator.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import milator.geo.GeoPoint;
import milator.tracks.UserOptions;
import milator.util.Bearing;
import milator.util.GeoMath;

public class Compass {
	private int ringRadius;
	private int viewWidth;
	private int viewHeight;
	private Paint ringPaint;
	private Paint labelPaint;
	private Paint fillPaint;
	private static int ringColor = -12182658;
	private UserOptions settings;

	/**
	 * Draws up to noOfIncrements circles around the cross point, stepping the radius by incr and
	 * the labelled distance by lineLengthIncr, and stops early once the radius is no longer
	 * positive. Each circle is labelled on both sides where it crosses the vertical or horizontal
	 * axis through its center, but only where that spot lies inside the view.
	 */
	private void drawRing(Canvas canvas, int radius, int incr,
			int noOfIncrements, int crossX, int crossY, boolean pinVertical,
			float connectLineLength, float lineLengthIncr, boolean drawInward) {
		int x = 0;
		int y = 0;
		int currentRadius = radius;
		String mLastText = null;
		float currentCompassRadius = connectLineLength;
		// Inward rings shrink because both steps are negated: start 267 with step 233 gives 267,
		// then 34.
		if (drawInward) {
			incr = -incr;
			lineLengthIncr = -lineLengthIncr;
		}

		for (int i = 0; i < noOfIncrements && currentRadius > 0; i++) {
			canvas.drawCircle(crossX, crossY, currentRadius, ringPaint);

			if (pinVertical) {
				x = crossX;
				y = (crossY + currentRadius);
			} else {
				x = (crossX + currentRadius);
				y = crossY;
			}

			mLastText = null;
			if (GeoMath.isPointInRect(0, 0, viewWidth, viewHeight, x, y)) {
				mLastText = null;
				if (mLastText == null) {
					mLastText = settings.formatDistance(currentCompassRadius)
							+ " " + settings.getDistanceUnit();
				}
				MapOverlay.drawLabel(canvas, mLastText, x, y, labelPaint,
						fillPaint);
			}

			if (pinVertical) {
				x = crossX;
				y = (crossY - currentRadius);
			} else {
				x = (crossX - currentRadius);
				y = crossY;
			}

			if (GeoMath.isPointInRect(0, 0, viewWidth, viewHeight, x, y)) {
				// Built once per ring and reused by the second label; it is still null here only
				// when the first label spot was off screen.
				if (mLastText == null) {
					mLastText = settings.formatDistance(currentCompassRadius)
							+ " " + settings.getDistanceUnit();
				}
				MapOverlay.drawLabel(canvas, mLastText, x, y, labelPaint,
						fillPaint);
			}
			currentRadius += incr;
			currentCompassRadius += lineLengthIncr;
		}

	}

	public String drawDistanceLabel(DrawState drawState) {
		Canvas anotherCanvas = drawState.canvas;
		String distanceStr = null;
		viewWidth = drawState.width;
		viewHeight = drawState.height;
		int crossX = viewWidth / 2;
		int crossY = viewHeight / 2;
		MercPoint endMerc = drawState.endMerc;
		MercPoint centerMerc = drawState.getCenterMerc();
		// The end point's Mercator offset from the center plus half the view, so the center itself
		// maps to the middle of the view.
		int endMercX = (endMerc.mercX - centerMerc.mercX) + viewWidth / 2;
		int endMercY = (endMerc.mercY - centerMerc.mercY) + viewHeight / 2;
		GeoPoint locationPoint = drawState.getCenter().getPoint();
		GeoPoint endPoint = drawState.endPoint.getPoint();
		float startLatitude = (float) locationPoint.getLat();
		float startLongitude = (float) locationPoint.getLon();
		float endLatitude = (float) endPoint.getLat();
		float endLongitude = (float) endPoint.getLon();
		double distance = GeoMath.haversineDistance(startLatitude,
				startLongitude, endLatitude, endLongitude);
		distanceStr = settings.formatDistance(distance) + " "
				+ settings.getDistanceUnit();
		drawPointer(drawState, anotherCanvas, endMercX, endMercY, crossX,
				crossY, (float) distance);
		double bearing = Bearing.calculate(endLatitude, endLongitude, startLatitude,
				startLongitude);
		String label = "Dist:" + distanceStr + " Bearing:"
				+ settings.formatDegrees(bearing);
		MapOverlay.drawLabelBelow(anotherCanvas, label, viewWidth / 2, 0,
				labelPaint, fillPaint);
		return label;
	}

	public Compass(DrawState initialState) {
		ringRadius = 0;
		viewWidth = -1;
		viewHeight = -1;
		settings = UserOptions.getInstance();
		if (initialState != null) {
			setRadius(initialState.width, initialState.height);
		}
		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(android.graphics.Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2.0F);
		ringPaint.setAntiAlias(true);
		labelPaint = new Paint();
		labelPaint.setColor(Color.BLACK);
		labelPaint.setStyle(android.graphics.Paint.Style.STROKE);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(android.graphics.Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	public void setRadius(int width, int height) {
		// A quarter of the view diagonal: 480 by 800 gives sqrt(870400), about 933, so 233 pixels.
		ringRadius = (int) (Math.sqrt(width * width + height * height) / 4D);
	}

	public void drawPointer(DrawState state, Canvas canvas, int pointerX,
			int pointerY, int crossX, int crossY, float startRadius) {
		boolean isInside = GeoMath.isPointInRect(0, 0, viewWidth, viewHeight,
				pointerX, pointerY);
		boolean pinVertical = true;
		int onScreenDistance;
		float connectLineLength;
		// On screen, the first ring is one ringRadius out and is labelled with that radius times
		// state.bearing, which DrawState.setEnd fills from TileProjection.metersPerPixel.
		if (isInside) {
			onScreenDistance = ringRadius;
			pinVertical = true;
			connectLineLength = (float) ((double) onScreenDistance * state.bearing);
		} else {
			int dx = Math.abs(pointerX - viewWidth / 2);
			int dy = Math.abs(pointerY - viewHeight / 2);
			// Off screen, the first ring passes through the screen center and carries the measured
			// distance; labels go above and below when the offset is mostly vertical, so offsets
			// 300 and 400 give radius 500 with vertical labels.
			pinVertical = dx <= dy;
			double hypSquared = (dx * dx) + (dy * dy);
			onScreenDistance = (int) (float) (int) Math.sqrt(hypSquared);
			connectLineLength = startRadius;
		}
		int maxRadius = ringRadius;
		float lineLengthIncr = (float) ((double) maxRadius * state.bearing);
		drawRing(canvas, onScreenDistance, maxRadius, 3, pointerX, pointerY,
				pinVertical, connectLineLength, lineLengthIncr, false);

		// Only an off-screen pointer also gets two inward rings, starting one step inside the
		// first; with radius 500 and step 233 the radii are 500, 733, 966 outward and 267, 34
		// inward.
		if (!isInside) {
			drawRing(canvas, onScreenDistance - maxRadius, maxRadius, 2, pointerX, pointerY,
					pinVertical, connectLineLength - lineLengthIncr, lineLengthIncr, true);
		}
		MapOverlay.drawLabel(canvas, "*", pointerX, pointerY, labelPaint,
				fillPaint);

		canvas.drawLine(pointerX, pointerY, crossX, crossY, ringPaint);
	}
}
