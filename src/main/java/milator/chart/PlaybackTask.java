/*
 * Plays added routes back one GPS point per timer tick. restart binds the overlay collaborators
 * and walks the route list, loading each route's track on a new thread through LoadTrackerTask;
 * while loading is set, ticks do nothing. onTrackLoaded, on that thread, supplies the point
 * enumeration, or skips to the next route when the track is null. Each tick projects the next
 * point and shows it with its formatted speed; when a track's points run out it is cleared and the
 * next route loads, and with none left the controller is reset.
 */
package milator.chart;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import milator.tracker.GpsPoint;
import milator.tracker.Track;
import milator.tracks.TrackRecorder;
import milator.tracks.UserOptions;

public class PlaybackTask extends TimerTask {
	/** For tick counts, intervals, etc. */
	int tickCount = 0, startTick = 0, lastTick = 0, intervalMs = 1000;

	/** The OverlayController to use to set the layer to render and showing points */
	OverlayController controller;

	/** The OverlayHandler used to project points */
	OverlayHandler projector;

	/** The DrawState to use for rendering */
	DrawState viewport;

	private int viewWidth, viewHeight;

	/** Currently loaded track */
	private volatile Track currentTrack;

	volatile Enumeration points, routes;

	private volatile boolean loading;

	private Vector routeList;

	UserOptions formatter;

	public PlaybackTask(OverlayController con, OverlayHandler proj, DrawState vp) {
		controller = con;
		projector = proj;
		viewport = vp;

		viewWidth = viewport.getWidth();
		viewHeight = viewport.getHeight();

		currentTrack = null;

		points = null;
		routes = null;

		routeList = null;

		loading = false;

		formatter = UserOptions.getInstance();
	}

	private void startNextRoute() {
		boolean needsReset = true;
		if(currentTrack != null) {
			currentTrack.clear();
			currentTrack = null;
		}

		if(routes != null && routes.hasMoreElements()) {
			TrackRecorder route = (TrackRecorder) routes.nextElement();
			try {
				// Set before the thread starts so ticks pause and onTrackLoaded accepts the
				// result.
				loading = true;
				Runnable r = new LoadTrackerTask(this, this, route);
				needsReset = false;
				new Thread(r).start();
			} catch (Exception e) {
				loading = false;
			}
		}
		if(needsReset) {
			controller.reset();
		}
	}

	private void advancePoint() {
		if(!loading) {
			if(points != null) {
				if(points.hasMoreElements()) {
					GpsPoint p = (GpsPoint) points.nextElement();
					MercPoint pt = projector.projectPoint(viewport, p);

					viewHeight = viewport.height;
					viewWidth = viewport.width;

					// An offscreen point moves the layer to it and is drawn at the view center;
					// e.g. in a 480x800 view, mercX 500 becomes (240, 400).
					if(pt.mercX < 0 || pt.mercX >= viewWidth || pt.mercY < 0 || pt.mercY >= viewHeight) {
						controller.setLayer(p);
						pt.mercX = viewWidth / 2;
						pt.mercY = viewHeight / 2;
					}

					float rounded = (int) (p.getSpeed() * 100) / 100.0f;
					StringBuffer sb = new StringBuffer();
					
					sb.append(formatter.formatSpeed(p.getSpeed()));
					sb.append(formatter.getSpeedUnit());
					
					controller.showPoint(pt, sb.toString());
				} else {
					startNextRoute();
				}
			} else {
				controller.reset();
			}
		}
	}

	/**
	 * Clearing loading with points null makes later ticks reset the controller until restart.
	 */
	public void reset() {
		if(routeList != null)
			routeList.removeAllElements();
		if(currentTrack != null)  {
			currentTrack.clear();
			currentTrack = null;
		}

		points = null;
		loading = false;
	}

	public void addRoute(TrackRecorder route) {
		if(routeList == null)
			routeList = new Vector();
		routeList.addElement(route);
	}

	/**
	 * A result arriving after reset cleared loading is ignored.
	 */
	public void onTrackLoaded(Track route) {
		if(loading) {
			currentTrack = route;
			if(currentTrack == null) {
				startNextRoute();
			} else {
				points = currentTrack.getPoints();
				loading = false;
			}
		}
	}

	/**
	 * Returns false without starting when no route was ever added.
	 */
	public boolean restart(OverlayController con, OverlayHandler proj, DrawState vp) {
		controller = con;
		projector = proj;
		viewport = vp;

		viewWidth = viewport.getWidth();
		viewHeight = viewport.getHeight();

		boolean started = false;

		if(routeList != null) {
			routes = routeList.elements();
			startNextRoute();
			started = true;
		}

		return started;
	}

	@Override
	public void run() {
		advancePoint();
	}
}
