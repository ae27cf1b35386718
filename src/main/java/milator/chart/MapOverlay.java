/*
 * Shared drawing and hit-testing for chart overlays: a center crosshair, waypoint dots with a
 * callout bubble for the selected one, track dots, and the boxed labels Compass also uses. Each
 * routine turns stored tile coordinates into screen pixels the same way, scaling them up to the
 * DrawState zoom, subtracting the center's Mercator position and adding half the view, then skips
 * points outside the view. Dot, bubble and text paints are created lazily by initPaints, which
 * onClick and drawWaypoints call before drawing; the crosshair paint is made in the constructor
 * and the track paint on the first drawTrack.
 */
package milator.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Enumeration;

import milator.data.PointCollection;
import milator.data.TrailPoint;
import milator.tracker.ZoomTrack;
import milator.util.GeoMath;
import milator.view.ResortInfo;

public abstract class MapOverlay implements OverlayHandler {
	private static int dotRadius = 2;
	private static int padding = 10;
	private static int verticalGap = 10;
	private static int arrowHalfWidth = 10;
	protected static int highlightColor = -2031617;
	private static int textPadding = 4;
	private static int lineOffset = 2;
	private Paint circlePaint = null;
	protected Paint fillPaint = null;
	protected Paint highlightPaint = null;
	protected Paint strokePaint = null;
	protected Paint textPaint = null;
	protected Path bubblePath = null;
	protected Paint crosshairPaint;

	/**
	 * Draws a six-pixel disc with a two-pixel white center, leaving the paint white afterwards.
	 * Returns the y of the disc's top edge, which callers pass to drawBubble as the bubble tip.
	 */
	public static final int drawDot(Canvas canvas, int x, int y, Paint paint) {
		paint.setColor(-13434880);
		canvas.drawCircle(x, y, 6, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, 2, paint);

		return y - 6;
	}

	/**
	 * Draws a box centered on (x, y), filled with labelPaint and then outlined with textPaint,
	 * with the text centered by width and its baseline half a text height below y. Text measuring
	 * 50 at size 12 gives a 55 by 17 box from x-27 to x+27. Returns the box's top edge.
	 */
	public static int drawLabel(Canvas canvas, String text, int x, int y,
			Paint textPaint, Paint labelPaint) {
		int textWidth = (int) textPaint.measureText(text, 0, text.length()) + 1;
		int textHeight = (int) textPaint.getTextSize() + 1;
		int labelWidth = textWidth + textPadding;
		int labelHeight = textHeight + textPadding;
		int halfLabelWidth = labelWidth / 2;
		int halfLabelHeight = labelHeight / 2;

		canvas.drawRect(x - halfLabelWidth, y - halfLabelHeight, x
				+ halfLabelWidth, y + halfLabelHeight, labelPaint);
		canvas.drawRect(x - halfLabelWidth, y - halfLabelHeight, x
				+ halfLabelWidth, y + halfLabelHeight, textPaint);
		canvas.drawText(text, x - textWidth / 2, y + textHeight / 2, textPaint);

		return y - halfLabelHeight;
	}

	/**
	 * Each paint and the bubble path are created only while null, so repeated calls reuse them;
	 * fillPaint gets no color here because drawDot sets its colors on every use.
	 */
	private void initPaints() {
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
		}

		if (highlightPaint == null) {
			highlightPaint = new Paint();
			highlightPaint.setAntiAlias(true);
			highlightPaint.setColor(highlightColor);
			highlightPaint.setStyle(android.graphics.Paint.Style.FILL);
		}

		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setColor(Color.BLACK);
			strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1.0F);
			strokePaint.setAntiAlias(true);
		}

		if (bubblePath == null) {
			bubblePath = new Path();
		}

		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	public MapOverlay() {
		circlePaint = null;
		fillPaint = null;
		highlightPaint = null;
		strokePaint = null;
		textPaint = null;
		bubblePath = null;
		crosshairPaint = new Paint();
		crosshairPaint.setColor(Color.BLACK);
		crosshairPaint.setStyle(Paint.Style.STROKE);
		crosshairPaint.setStrokeWidth(1.0F);
		crosshairPaint.setAntiAlias(true);
	}

	/**
	 * A circle of crossRadius with four ticks crossing it at top, bottom, left and right, each
	 * reaching offset pixels to either side of the circle.
	 */
	private void drawCrosshair(Canvas canvas, int x, int y, int crossRadius,
			int offset) {
		canvas.drawCircle(x, y, crossRadius, crosshairPaint);
		canvas.drawLine((x + crossRadius) - offset, y,
				(x + crossRadius) + offset, y, crosshairPaint);
		canvas.drawLine((x - crossRadius) - offset, y,
				(x - crossRadius) + offset, y, crosshairPaint);
		canvas.drawLine(x, (y - crossRadius) - offset, x,
				(y - crossRadius) + offset, crosshairPaint);
		canvas.drawLine(x, (y + crossRadius) - offset, x,
				(y + crossRadius) + offset, crosshairPaint);
	}

	/**
	 * Like drawLabel, but the box hangs below y: its top sits lineOffset pixels above y and the
	 * baseline a text height below y, so y = 0 places the label along the top edge of the view.
	 */
	public static int drawLabelBelow(Canvas canvas, String text, int x, int y,
			Paint textPaint, Paint labelPaint) {
		int textWidth = (int) textPaint.measureText(text, 0, text.length()) + 1;
		int textHeight = (int) textPaint.getTextSize() + 1;
		int labelWidth = textWidth + textPadding;
		int labelHeight = textHeight + textPadding;
		int halfLabelWidth = labelWidth / 2;
		int halfLabelHeight = labelHeight / 2;

		canvas.drawRect(x - halfLabelWidth, y - lineOffset, x + halfLabelWidth, y + labelHeight, labelPaint);
		canvas.drawRect(x - halfLabelWidth, y - lineOffset, x + halfLabelWidth, y + labelHeight, textPaint);
		canvas.drawText(text, x - textWidth / 2, y + textHeight, textPaint);

		return y - lineOffset;
	}

	/**
	 * Returns the index of the point nearest a touch, or -1 when the collection is null, the type
	 * 1 range is out of bounds, or no visible point lies in the 32-pixel box around the touch.
	 * Nearness is the sum of the x and y gaps, and only the first four points found in the box, in
	 * index order, are compared.
	 */
	public int findNearestIndex(DrawState drawState, RouteSegment segment,
			int type, int deviceX, int deviceY) {
		PointCollection points = segment.getPoint(type);
		int closestIndex = -1;
		if (points == null)
			return closestIndex;

		int startIdx = 0;
		int stopIdx = points.size() - 1;
		// Type 1 is limited to the segment's min to max index inclusive; other types scan the
		// whole collection.
		if (type == 1) {
			startIdx = segment.getMinIndex();
			stopIdx = segment.getMaxIndex();
			if (startIdx < 0 || stopIdx >= points.size()) {
				return -1;
			}
		}
		
		MercPoint centerMerc = drawState.getCenterMerc();
		int merc_x_center = centerMerc.mercX;
		int merc_y_center = centerMerc.mercY;
		int drawWidth = drawState.getWidth();
		int drawHeight = drawState.getHeight();
		int drawWidthOver2 = drawState.getWidth() / 2;
		int drawHeightOver2 = drawState.getHeight() / 2;
		int z_exp = drawState.getZoom() - points.getZoom();

		TrailPoint pt = null;
		int point_x = 0;
		int point_y = 0;
		int x1 = deviceX - 16;
		int y1 = deviceY - 16;
		int numInBounds = 0;
		// Starts above 32, the largest sum of gaps inside the box, whenever the view is at least
		// 12 pixels tall, so the first point found in the box is always taken.
		int min_deltaxy = drawHeight + drawHeight + 10;
		int sz = points.size();
		for (int i = startIdx; i <= stopIdx; i++) {
			pt = points.getPoint(i);
			int mTileX = pt.getTileX();
			int mTileY = pt.getTileY();
			// Shifting by the zoom difference scales a tile coordinate to the drawing zoom: with a
			// difference of 2, x 100 becomes 400, and subtracting a center of 390 and adding half
			// of a 480 width gives pixel 250.
			point_x = (((mTileX) << z_exp) - merc_x_center) + drawWidthOver2;
			// are we outside visible screen width? if-so, continue.
			if (point_x < 0 || point_x >= drawWidth) {
				continue;
			}
			point_y = (((mTileY) << z_exp) - merc_y_center) + drawHeightOver2;
			// are we outside visible screen length or below the screen? if-so, continue.
			if (point_y < 0 || point_y >= drawHeight) {
				continue;
			}
			if (GeoMath.isPointInRect(x1, y1, 32, 32, point_x, point_y)) {
				int delta_x = Math.abs(deviceX - point_x);
				int delta_y = Math.abs(deviceY - point_y);
				int deltaxy = delta_x + delta_y;
				if (deltaxy < min_deltaxy) {
					min_deltaxy = deltaxy;
					closestIndex = i;
				}
				// stop after 4 points inside the touch area.
				if (++numInBounds >= 4) {
					break;
				}
			}
		}
		
		return closestIndex;
	}

	/**
	 * Builds a seven-vertex outline: the tip at the pointer, an arrow base verticalGap pixels
	 * above it, and a box above that at least 20 pixels wide and tall with 10 pixels of padding
	 * around the text. Text measuring 60 makes the box run from pointer_x-40 to pointer_x+40. The
	 * path is reset first because callers pass in one reused Path.
	 */
	public void drawBubble(Canvas canvas, int pointer_x, int pointer_y,
			String text, Path path, Paint fillPaint, Paint strokePaint,
			Paint textPaint) {
		int text_width = 0;
		int text_height = 0;
		path.reset();
		text_width = (int) textPaint.measureText(text, 0, text.length()) + 1;
		text_height = (int) textPaint.getTextSize() + 1;
		int bubble_width = Math.max(text_width + (padding * 2),
				(arrowHalfWidth) * 2);
		int bubble_height = Math.max(text_height + (padding * 2),
				(verticalGap * 2));

		int xPoints[] = { pointer_x, pointer_x - (arrowHalfWidth / 2),
				pointer_x - (bubble_width / 2), pointer_x - (bubble_width / 2),
				pointer_x + (bubble_width / 2), pointer_x + (bubble_width / 2),
				pointer_x + (arrowHalfWidth / 2) };
		int yPoints[] = { pointer_y, pointer_y - verticalGap,
				pointer_y - verticalGap, pointer_y - verticalGap
						- bubble_height, pointer_y - verticalGap
						- bubble_height, pointer_y - verticalGap,
				pointer_y - verticalGap };
		int nPoints = xPoints.length;
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		path.lineTo(xPoints[0], yPoints[0]);
		// Filled before stroking so the outline stays visible over the fill.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
		canvas.drawText(text, pointer_x - text_width / 2, pointer_y
				- verticalGap - padding, textPaint);
	}

	public void draw(DrawState drawState) {
		Canvas mylittleCanvas = drawState.getCanvas();
		int drawWidth = drawState.width;
		int drawHeight = drawState.height;
		// Radius 5 with ticks reaching 2 pixels either side, at the view center.
		drawCrosshair(mylittleCanvas, drawWidth / 2, drawHeight / 2, 5, 2);
	}

	public void onClick(DrawState drawState, Marker marker) {
		// Only markers of kind 1 get a dot and the prompt bubble; initPaints must run first
		// because these paints start null.
		if (marker.kind == 1) {
			Canvas canvas = drawState.canvas;
			initPaints();
			int pointer_y = drawDot(canvas, marker.x, marker.y, fillPaint);
			drawBubble(canvas, marker.x, pointer_y, "Click for New WayPoint", bubblePath,
					highlightPaint, strokePaint, textPaint);
		}
	}

	public void drawTrack(DrawState drawState, ResortInfo resortInfo,
			ZoomTrack track, int color) {
		Canvas mapCanvas = drawState.getCanvas();
		// Created once and recolored on every call, so each track is drawn in the color passed in.
		if (circlePaint == null) {
			circlePaint = new Paint();
		}
		circlePaint.setColor(color);

		if (track != null) {
			// Any exception ends drawing for the rest of this track without reaching the caller.
			try {
				MercPoint centerMerc = drawState.getCenterMerc();
				int merc_x_center = centerMerc.mercX;
				int merc_y_center = centerMerc.mercY;
				int drawWidth = drawState.getWidth();
				int drawHeight = drawState.getHeight();
				int drawWidthOver2 = drawState.getWidth() / 2;
				int drawHeightOver2 = drawState.getHeight() / 2;
				int z_exp = drawState.getZoom() - track.getZoom();
				// Multiplying by 2 to the zoom difference matches the shift that the waypoint
				// routines use.
				int z_factor = 1 << z_exp;
				MercPoint mPoint = null;
				int point_x = 0;
				int point_y = 0;
				int drawDotRadius = dotRadius;
				Enumeration elements = track.getElements();
				while (elements.hasMoreElements()) {
					mPoint = (MercPoint) elements.nextElement();
					point_x = ((mPoint.mercX * z_factor) - merc_x_center)
							+ drawWidthOver2;
					if (point_x >= 0 && point_x < drawWidth) {
						point_y = ((mPoint.mercY * z_factor) - merc_y_center)
								+ drawHeightOver2;
						if (point_y >= 0 && point_y < drawHeight) {
							mapCanvas.drawCircle(point_x, point_y, drawDotRadius,
									circlePaint);
						}
					}
				}
			} catch (Exception e) {
				// drawing errors are ignored
			}
		}
	}

	public void drawWaypoints(RouteSegment segment, DrawState drawState,
			short type) {
		initPaints();
		PointCollection points = segment.getPoint(type);
		int selectedIndex = segment.getIndex(type);
		int startIdx = 0;
		int stopIdx = points.size() - 1;
		if (type == 1) {
			startIdx = segment.getMinIndex();
			stopIdx = segment.getMaxIndex();
			if (startIdx < 0 || stopIdx >= points.size()) {
				return;
			}
		}
		
		Canvas mapCanvas = drawState.getCanvas();
		MercPoint centerMerc = drawState.getCenterMerc();
		int merc_x_center = centerMerc.mercX;
		int merc_y_center = centerMerc.mercY;
		int drawWidth = drawState.getWidth();
		int drawHeight = drawState.getHeight();
		int drawWidthOver2 = drawState.getWidth() / 2;
		int drawHeightOver2 = drawState.getHeight() / 2;
		int z_exp = drawState.getZoom() - points.getZoom();
		int mCallout_x = -1;
		int mCallout_y = -1;
		String mCallout_txt = "";
		boolean callout_drawn = false;

		TrailPoint pt = null;
		int point_x = 0;
		int point_y = 0;
		int sz = points.size();
		for (int i = startIdx; i <= stopIdx; i++) {
			pt = points.getPoint(i);
			int mTileX = pt.getTileX();
			int mTileY = pt.getTileY();
			point_x = (((mTileX) << z_exp) - merc_x_center) + drawWidthOver2;
			if (point_x < 0 || point_x >= drawWidth)
				continue;
			point_y = (((mTileY) << z_exp) - merc_y_center) + drawHeightOver2;
			if (point_y < 0 || point_y >= drawHeight)
				continue;
			int pointer_y = drawDot(mapCanvas, point_x, point_y, fillPaint);
			if (!callout_drawn) {
				// Only the selected index can set the callout, and only while it is on screen; the
				// bubble is drawn after the loop so it lies above every dot.
				if (selectedIndex != -1 && i == selectedIndex) {
					callout_drawn = true;
					mCallout_txt = pt.getName();
					mCallout_x = point_x;
					mCallout_y = pointer_y;
				}
			}
		}

		// -1 works as the no-callout marker because only on-screen points, whose x is at least 0,
		// set the callout.
		if (mCallout_x != -1) {
			drawBubble(mapCanvas, mCallout_x, mCallout_y,
					mCallout_txt, bubblePath, highlightPaint,
					strokePaint, textPaint);
		}
	}

	/**
	 * True when the start point's screen position falls in the 32-pixel box centered on the touch;
	 * false when no start point is set.
	 */
	public boolean containsPoint(DrawState drawState, int deviceX, int deviceY) {
		boolean isContained = false;
		MercPoint startMerc = drawState.getStartMerc();
		if (startMerc != null) {
			int drawWidth = drawState.width;
			int drawHeight = drawState.height;
			MercPoint centerMerc = drawState.getCenterMerc();
			isContained = GeoMath.isPointInRect(
					deviceX - 16,
					deviceY - 16,
					32,
					32,
					(startMerc.mercX - centerMerc.mercX) + (drawWidth / 2),
					(startMerc.mercY - centerMerc.mercY) + (drawHeight / 2));
		}
		return isContained;
	}
}
