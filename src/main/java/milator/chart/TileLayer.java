/*
 * Draws a map of 256-pixel tiles around the view center. prepare locates the center tile and the
 * center's pixel offset in it, visits the base spiral order from SpiralIndex, asks the TileSource
 * for every tile overlapping the screen and keeps each bitmap and position in a reused TileSlot,
 * then draws the filled slots and the start marker if one is set. The other methods convert
 * between geographic points and screen positions relative to the center at the current zoom. Slots
 * are sized from SpiralIndex, so initGrids must have run first.
 */
package milator.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import milator.geo.GeoPoint;
import milator.geo.PointHolder;
import milator.util.TileProjection;

public class TileLayer extends MapOverlay {

	/** Array of slots, to draw the tiles progressively */
	private TileSlot[] slots;
	private TileSlot[] altSlots;

	private TileSource source;

	private Paint paint;

	/**
	 * Shared by all layers; -1 until a marker bitmap loads.
	 */
	private static int bitmapWidth = -1, bitmapHeight = -1;

	public TileLayer(TileSource source) {
		this.source = source;
		this.slots = null;
		this.altSlots = null;

		// Drawing paint
		this.paint = new Paint();
	}

	private static Bitmap markerBitmap = null;
	/**
	 * Fetched once from the source; while it is null every call asks again.
	 */
	private Bitmap getMarkerBitmap() {
		if(markerBitmap == null) {
			markerBitmap = source.getLocationBitmap();
			if(markerBitmap != null) {
				bitmapWidth = markerBitmap.getWidth();
				bitmapHeight = markerBitmap.getHeight();
			}
		}
		return markerBitmap;
	}

	private void drawMarker(Canvas canvas, int x, int y) {
		Bitmap b = getMarkerBitmap();
		if(b != null) {

			int dx = x;
			// Anchors the bitmap's bottom center at (x, y); a 32x48 bitmap at (100, 200) gets its
			// top-left at (84, 152).
			int dy = y - bitmapHeight;

			canvas.drawBitmap(b, dx - bitmapWidth / 2, dy, paint);
		}
	}

	private void drawCrosshair(Canvas canvas, int x, int y, int segmentLength, int gap) {
	}

	/**
	 * One slot per spiral cell, so cell indices address slots directly; built once and reused each
	 * frame.
	 */
	private TileSlot[] getSlots(boolean wide) {
		TileSlot[] aSlots = null;
		if(!wide) {
			if(slots == null) {
				int count = SpiralIndex.getCount(wide);
				slots = new TileSlot[count];
				for(int i = 0; i < count; i++) {
					slots[i] = new TileSlot(this);
				}
			}
			aSlots = slots;
		} else {
			if(altSlots == null) {
				int count = SpiralIndex.getCount(wide);
				altSlots = new TileSlot[count];
				for(int i = 0; i < count; i++) {
					altSlots[i] = new TileSlot(this);
				}
			}
			aSlots = altSlots;
		}
		return aSlots;
	}

	@Override
	public MercPoint projectPoint(DrawState state, PointHolder p) {
		MercPoint center = state.getCenterMerc();
		GeoPoint pt = p.getPoint();

		// latitude and longitude to mercator X, Y
		MercPoint pr = TileProjection.latLngToTile(pt.getLat(), pt.getLon(), state.getZoom());

		// The center maps to the middle of the view: a point 30 right of center in a 480-wide view
		// gets x 270.
		int x = pr.mercX - center.mercX + state.getWidth() / 2;
		int y = pr.mercY - center.mercY + state.getHeight() / 2;

		return new MercPoint(x, y);
	}

	@Override
	public void prepare(DrawState state) {

		try {
			GeoPoint c = state.getCenter().getPoint();
			if(c == null || source == null || source.isReady() == false)
				return;

			int width = state.getWidth();
			int height = state.getHeight();

			// mxy[0], mxy[1] serve as the center tile's indices and mxy[2], mxy[3] as the center's
			// pixel offset inside it; with width 480 and offset 100, basePX is 140.
			int[] mxy = TileMath.latLonToTile(c.getLat(), c.getLon(),
					state.getZoom());

			// Coarse positioning is based on the central tile.
			int basePX = width / 2 - mxy[2];
			int basePY = height / 2 - mxy[3];

			TileSlot[] usedSlots = null;
			boolean useAltSlots = false;

			usedSlots = getSlots(useAltSlots);

			int[] sortedIndices = SpiralIndex.getIndices(useAltSlots);
			int[] offsetX = SpiralIndex.getOffsetX(useAltSlots);
			int[] offsetY = SpiralIndex.getOffsetY(useAltSlots);

			int arcTilesDrawn = 0;
			int slotCount = sortedIndices.length;

			for (int i = 0; i < slotCount; i++) {
				// A failing tile is skipped without stopping the loop, and its slot is cleared so
				// that no stale bitmap is drawn in its place.
				try {
					int s = sortedIndices[i];
					// One offset step is 256 pixels: offset -1 with basePX 140 gives x -116, which
					// still overlaps the screen.
					int x = basePX + offsetX[s] * 256;
					int y = basePY + offsetY[s] * 256;

					// If the tile is offscreen, don't even attempt to fetch it.
					if(x + 256 >= 0 && x < width && y + 256 >= 0 && y < height) {
						usedSlots[s].bitmap = source.getTile(mxy[0] + offsetX[s], mxy[1] + offsetY[s],
								state.getZoom());

						arcTilesDrawn++;
						// A null tile keeps the slot's old position; the draw loop skips it.
						if (usedSlots[s].bitmap != null) {
							usedSlots[s].x = x;
							usedSlots[s].y = y;
						}
					} else {
						// Clearing offscreen slots keeps tiles from earlier frames from being
						// drawn.
						usedSlots[s].bitmap = null;
					}
				}catch(Exception e) {
					usedSlots[sortedIndices[i]].bitmap = null;
				}
			}

			// All tiles have been processed at this point. We can go ahead and blit the
			// current bitmap by skipping null slots.

			Canvas canvas = state.getCanvas();

			for(int i = 0; i < slotCount; i++) {
				if(usedSlots[i].bitmap != null)
					canvas.drawBitmap(usedSlots[i].bitmap, usedSlots[i].x, usedSlots[i].y, paint);
			}

			MercPoint start = state.getStartMerc();
			if(start != null) {
				MercPoint cp = state.getCenterMerc();
				drawMarker(canvas, start.mercX - cp.mercX + width / 2, start.mercY - cp.mercY + height / 2);
			}

			drawCrosshair(canvas, width / 2, height / 2, 5, 2);

		}catch(Exception e) {}
	}


	@Override
	public PointHolder findWaypointAt(DrawState state, int direction, int value) {
		PointHolder p = null;
		if(state.getCenter() != null) {
			GeoPoint pt = state.getCenter().getPoint();
			MercPoint xy = TileProjection.latLngToTile(pt.getLat(), pt.getLon(), state.getZoom());

			switch(direction) {
			case 1: // up
				xy.mercY -= value;
				break;
			case 2: // down
				xy.mercY += value;
				break;
			case 4: // right
				xy.mercX += value;
				break;
			case 8: // left
				xy.mercX -= value;
				break;
			default:
				break;
			}
			p = TileProjection.tileToLatLng(xy, state.getZoom());
		}
		return p;
	}

	@Override
	public PointHolder findStartAt(DrawState state, int x, int y) {
		PointHolder p = null;
		if(state.getCenter() != null) {
			GeoPoint pt = state.getCenter().getPoint();
			MercPoint xy = TileProjection.latLngToTile(pt.getLat(), pt.getLon(), state.getZoom());
			xy.mercY += y;
			xy.mercX += x;

			p = TileProjection.tileToLatLng(xy, state.getZoom());
		}
		return p;
	}

	@Override
	public PointHolder findEndAt(DrawState state, int x, int y) {
		MercPoint center = state.getCenterMerc();
		int newX = center.mercX + x - state.width / 2;
		int newY = center.mercY + y - state.height / 2;
		return TileProjection.tileToLatLng(new MercPoint(newX, newY), state.zoom);
	}
}
