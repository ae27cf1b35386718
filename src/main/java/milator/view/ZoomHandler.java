/*
 * Draws a tiled map with a track, waypoints, POIs, a distance overlay and an animated ball, and
 * turns touch, key and gesture input into panning, zooming and selection. setupMap must run before
 * drawing or input because it creates drawContext and the tile layer that almost every method
 * uses; resetState nulls them again. Waypoint and POI loads run a CacheLoadTask on a new thread,
 * and onComplete hands the result to the UI thread, where onWaypointsLoaded routes it by message
 * id. Touch coordinates are mapped back through the inverse scale and rotation before gestures see
 * them.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

public class ZoomHandler extends View implements milator.chart.TileChangeListener, milator.chart.OverlayController, milator.data.LoadListener
{
    /**
     * Color value passed to drawTrack when the unique track is drawn.
     */
    private static int trackColor = -13434880;
    /**
     * Period in milliseconds for Timer.scheduleAtFixedRate in startBallAnimation; 20 ms allows up
     * to 50 ball updates per second.
     */
    private static int refreshPeriod = 20;    
    /**
     * Negative starting coordinate on both axes for a new ball position, kept until showPoint
     * supplies a real one.
     */
    private static int offscreenCoord = -120;
    
    /**
     * Shared drawing state: center, zoom, size, scale, rotation and canvas. It is created in
     * setupMap and given to every tile-layer call, and it is null after resetState.
     */
    milator.chart.DrawState drawContext;   
    private String viewName;
    private String viewKey;
    ResortInfo mapViewParams;
    GestureDetector gestureDetector;    
    /**
     * The TileLayer built in setupMap; it draws the map and also hit-tests and converts screen
     * points to map points.
     */
    milator.chart.OverlayHandler touchHandler;
    private milator.tracker.ZoomTrack uniqueTrack;
    private boolean overlayEnabled;
    private milator.chart.Compass overlay;
    private boolean searchMode;
    private milator.tracks.UserOptions settings;       
    private Paint textPaint;
    private float textHeight;
    Bitmap ballBitmap = null;
    private boolean ballActive = false;
    private boolean waypointsShown;
    private milator.chart.Marker poiState;
    private boolean poisShown;
    /**
     * Created lazily by getPoiDrawInfo. Some methods read the field directly and treat null as
     * nothing selected.
     */
    private milator.chart.RouteSegment poiDrawInfo = null;      
    /**
     * Replaced on each successful startBallAnimation and cancelled by stopBallAnimation.
     */
    Timer refreshTimer = null;
    private milator.chart.PlaybackTask ballAnimator = null;
    private milator.chart.MercPoint ballPosition = null;
    private String ballLabel = null;
    TouchHandler touchController;
    /**
     * Static scratch storage shared by every instance. transformTouchEvent overwrites it on each
     * event instead of allocating new objects.
     */
    private static float []tmpPoint = new float[2];
    private static  Matrix tmpMatrix = null;

    public ZoomHandler(Context context)
    {
        super(context);
        
        // initView must come before resetState, because resetState calls poiState.reset() and
        // poiState is created in initView.
        initView(context);              
        resetState();
    }

    private void initView(Context context) 
    {
        // Create a gesture detector to deal with various touch gestures on the map.
        MapGestureListener gestureListener = new MapGestureListener(this);
        gestureDetector = new GestureDetector(gestureListener);
       
        setFocusable(true);
        setFocusableInTouchMode(true);
                
        setBackgroundColor(-4915768);   
        
        textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Cached text size, used as the baseline y of the ball label so the text sits just below
        // the top edge.
        textHeight = textPaint.getTextSize();
        poiState = new milator.chart.Marker();
        settings =  milator.tracks.UserOptions.getInstance();
        // The same listener goes to both the GestureDetector and the touch controller, so both
        // input paths reach this view through MapGestureListener.
        touchController = TouchHandler.create(context, gestureListener);
    }

    /**
     * Returns the cached POI collection only if it was loaded for the current view key, is still
     * active in the CacheManager and the map center lies inside the view bounds. Otherwise it
     * returns null, and loadPois starts a fresh load.
     */
    private milator.data.PointCollection findSelectedPoi()
    {
        milator.data.PointCollection pois = getPoiDrawInfo().getStartPoint();
        if (pois != null && pois.getName().equals(viewKey))
        {
            if (milator.data.CacheManager.getInstance().isActive(pois))
            {
                // Make sure the POIs are still in view.
                if (mapViewParams.contains(drawContext.getCenter()))
                {
                    return pois;
                }
            }
        }

        return null;
    }    
    
    /**
     * postInvalidate is used because, unlike invalidate, it may be called from a thread other than
     * the UI thread.
     */
    @Override
    public void onTilesChanged(int mercX, int mercY, int zoom)
    {
        // Use post to defer invalidation to the main thread.
        postInvalidate();
    }

    // Invalidate the whole surface.
    public void refresh()
    {
        postInvalidate();
    }
    
    /**
     * Draws the ball bitmap at ballPosition and the label at the left edge; onDraw calls this
     * instead of drawing the track while the ball is active.
     */
    private void drawOverlay(Canvas canvas)
    {
        canvas.drawBitmap(ballBitmap, ballPosition.mercX, ballPosition.mercY, null);
        canvas.drawText(ballLabel, 0.0f, textHeight, textPaint);
    }

    /**
     * Before layout, getWidth and getHeight can still be 0. onDraw corrects the size on every
     * frame through updateDrawContextSize.
     */
    public void setupMap(ResortInfo initializer, milator.chart.TileSource source)
    {
        mapViewParams = initializer;
        
        drawContext =
                new milator.chart.DrawState(null, mapViewParams.getCenter(), mapViewParams.getMinZoom(),
                                             getWidth(), getHeight(), milator.tracks.DeviceInfo.getDensity());
        touchHandler = new milator.chart.TileLayer(source);
        // Registering this view as listener makes tile updates trigger onTilesChanged and so a
        // redraw.
        source.setListener(this);
        
        milator.tracks.TrackStore.getInstance().attachView(mapViewParams);
        
        // An existing track is cleared and restarted at the normalized minimum zoom of the new
        // view.
        if (uniqueTrack != null)
        {
            uniqueTrack.clear();
            int zoom = milator.tracker.ZoomTrack.normalizeZoom(mapViewParams.getMinZoom());
            uniqueTrack.setZoom(zoom);
        }
    }

    /**
     * Clears per-map state, including the overlay, so the next showOverlay builds a Compass for
     * the new drawContext.
     */
    public void resetState()
    {
        drawContext = null;
        touchHandler = null;
        mapViewParams = null;
        uniqueTrack = null;
        searchMode = false;
        waypointsShown = false;
        poisShown = false;
        overlayEnabled = false;
        overlay = null;
        poiDrawInfo = null;
        viewKey = null;
        viewName = null;        
        poiState.reset();       
    }

    /**
     * Switches key, name and view parameters only when the store has a ResortInfo for the file;
     * otherwise the current view is kept.
     */
    private void loadView(String fileName)
    {
        // The view is only reloaded when it is not the one already loaded.
        if (!fileName.equals(viewKey))
        {
            milator.tracks.SessionStore store = milator.tracks.SessionStore.getInstance();
            // The display name comes from the first element of the map entry and is stored with
            // the key in setViewKey.
            String viewName = (String) store.getMapEntry(fileName).first;
            ResortInfo view = store.getResortInfo(fileName);
            if (view != null)
            {
                setViewKey(fileName, viewName);
                setViewParams(view);
            }
        }
    }

    public void setViewKey(String key, String name)
    {
        this.viewKey = key;
        this.viewName = name;
    }
    
    private void setViewParams(ResortInfo view)
    {
        mapViewParams = view;
    }

    public milator.chart.DrawState getMapDrawContext()
    {
        return drawContext;
    }

    public ResortInfo getMapViewParams()
    {
        return mapViewParams;
    }
    
    /**
     * Lazy creation means callers of this method never see null, unlike code that reads the
     * poiDrawInfo field directly.
     */
    public milator.chart.RouteSegment getPoiDrawInfo()
    {
        if (poiDrawInfo == null)
            poiDrawInfo = new milator.chart.RouteSegment();
        return poiDrawInfo;
    }
    
    public milator.tracker.ZoomTrack getUniqueTrack()
    {
        return uniqueTrack;
    }

    public void setUniqueTrack(milator.tracker.ZoomTrack track)
    {
        this.uniqueTrack = track;
    }

    public String getViewName()
    {
        return viewName;
    }

    /**
     * The OR short-circuits, so one call undoes one level. A pending POI press is cancelled first,
     * and the selection is cleared only when no press was pending.
     */
    public boolean dismissOverlays()
    {
        return cancelPendingPoiTap() || clearPoiSelection();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {    	    	
        // When the touch controller consumes an event, the gesture detector does not see it.
        if ((touchController != null && touchController.onTouchEvent(event))|| gestureDetector.onTouchEvent(event))
            return true;    
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    // Map event coordinates back through the current scale and rotation.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The event is rewritten before normal dispatch, so onTouchEvent and the gesture callbacks
        // get coordinates in unscaled, unrotated map space.
        transformTouchEvent(drawContext, event);
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event)
    {
        transformTouchEvent(drawContext, event);
        return super.dispatchTrackballEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        int direction = -1;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = 1;
                break;
    
            case KeyEvent.KEYCODE_DPAD_DOWN: 
                direction = 2;
                break;
            
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = 8;
                break;
            
           case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = 4;
                break;
                
           case KeyEvent.KEYCODE_I:
                zoomIn();
                return true;
                
           case KeyEvent.KEYCODE_O:
                zoomOut();
                return true;
                
            default:
                return false;
        }            

        // Moves by the user's move threshold, which handleTap takes as a percentage; the move is
        // refused when the target lies outside the view bounds.
        if (direction != -1)
            // see if user moved the map
            return handleTap(direction, settings.getMoveThreshold());
            
        // not something we processed
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * In POI-tap mode every tap goes to handlePoiTap with the distance check and is consumed.
     * Otherwise the tap is ignored unless something selectable is shown or a current location is
     * set.
     */
    boolean handleSingleTap(MotionEvent event)
    {
        if (poiState.active)
            // Process POI tap/drag.
            handlePoiTap((int) event.getX(), (int) event.getY(), poiState, true);    
        else
        {  
            if (!poisShown && !waypointsShown && !searchMode && drawContext.startPoint == null)
                return false;

            return handleMapTouch((int) event.getX(), (int) event.getY());
        }

        return true;
    }

    /**
     * Checks in order of priority: a hit on the current location, then search results, then
     * waypoints, then POIs. The kinds 2, 0 and 1 passed to findNearestIndex match the draw kinds
     * used in onDraw.
     */
    private boolean handleMapTouch(int x, int y)
    {
        if (drawContext.startPoint != null && touchHandler.containsPoint(drawContext, x, y))
        {
            // Pick up current location.
            getPoiDrawInfo().setReversed(true);
            invalidate();
        }
        else if (searchMode)
        {
            int index = touchHandler.findNearestIndex(drawContext, poiDrawInfo, 2, x, y);             
            if (index != -1)
            {             
                poiDrawInfo.setCurrentIndex(index);
                invalidate();
            }
        }
        else
        {
            // Waypoints win over POIs when both are shown, so a touch near both selects the
            // waypoint.
            if (waypointsShown)
            {
                // Select the touched waypoint, if any.
                int index = touchHandler.findNearestIndex(drawContext, poiDrawInfo, 0, x, y);
                if (index != -1)
                {
                    poiDrawInfo.setEndIndex(index);
                    invalidate();
                    return true;
                }
            }
            
            if (poisShown)
            {
                int index = touchHandler.findNearestIndex(drawContext, poiDrawInfo, 1, x, y);
                if (index != -1)
                {
                    poiDrawInfo.setStartIndex(index);
                    invalidate();
                    return true;
                }
            }
            // Returning false here leaves the tap unconsumed when nothing selectable was hit.
            return false;
        }

        return true;
    }
    
    /**
     * Recenters only when the point lies within the view bounds. Otherwise the map stays put and
     * false is returned, so the scroll or key is not reported as handled.
     */
    private boolean applyLocation(milator.geo.PointHolder point)
    {
        if (mapViewParams.contains(point))
        {
            drawContext.setCenter(point);
            postInvalidate();
            return true;
        }

        return false;
    }

    boolean handleScroll(float dx, float dy, boolean scrollTriggered)
    {
        // Scroll distances are cut to whole pixels, so 3.7 becomes 3 and movements under one pixel
        // do not pan at all.
        milator.geo.PointHolder point = touchHandler.findStartAt(drawContext, (int) dx, (int) dy);            
        return applyLocation(point);
    }

    private boolean handleTap(int direction, int movePercent)
    {
        milator.geo.PointHolder point = touchHandler.findWaypointAt(drawContext, direction, movePercent);
        return applyLocation(point);
    }
    
    public void zoomIn()
    {
        int zoom = drawContext.getZoom();
        // Clamped to the view's maximum zoom: at zoom 15 with a maximum of 15, nothing changes and
        // no redraw is posted.
        if (zoom < mapViewParams.getMaxZoom())
        {
            ++zoom;
            drawContext.setZoom(zoom);
            postInvalidate();
        }
    }

    public void zoomOut()
    {
        // Clamped to the view's minimum zoom in the same way as zoomIn.
        int zoom = drawContext.getZoom();
        if (zoom > mapViewParams.getMinZoom())
        {
            --zoom;
            drawContext.setZoom(zoom);
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) 
    {       
        boolean clipped = false;
        boolean transformed = false;
        try
        {
            // The size is refreshed on every frame, so the context follows layout changes and the
            // size that was still 0 at setupMap time.
            updateDrawContextSize();
            
            // The transform is applied only when it is not the identity; for example, scale 2 with
            // rotation 0 only scales, about the view center.
            transformed = drawContext.rotation != 0.0f || drawContext.scale != 1.0f; 
            clipped = transformed;
            if (transformed)
            {
                canvas.save();                
                int cx = drawContext.width / 2;
                int cy = drawContext.height / 2;
                if (drawContext.scale != 1.0f)
                    canvas.scale(drawContext.scale, drawContext.scale, cx, cy);
                if (drawContext.rotation != 0.0f)
                    canvas.rotate(drawContext.rotation, cx, cy);
            }
            drawContext.setCanvas(canvas);
            touchHandler.prepare(drawContext);
                
            // While the ball animates, it replaces the track drawing.
            if (ballActive)
                drawOverlay(canvas);
            else if (uniqueTrack != null)
                touchHandler.drawTrack(drawContext, mapViewParams, uniqueTrack, trackColor);     
            
            // Search results replace both the POI and the waypoint layers; outside search mode,
            // both layers may be drawn.
            if (searchMode)
                touchHandler.drawWaypoints(getPoiDrawInfo(), drawContext, (short) 2);
            else 
            {
                if (poisShown)
                    touchHandler.drawWaypoints(getPoiDrawInfo(), drawContext, (short) 1);           	                
                if (waypointsShown)
                   touchHandler.drawWaypoints(getPoiDrawInfo(), drawContext, (short) 0);
            }

            if (poiState.active)
                touchHandler.onClick(drawContext, poiState);

            if (overlayEnabled)
                overlay.drawDistanceLabel(drawContext);
            
            touchHandler.draw(drawContext);      
        }     
        catch(Exception e)        
        {
            // Drawing errors are ignored.
        }
        finally
        {
            if (clipped && canvas != null)
            {
                canvas.restore();
            }
        }
        
    }
    
    /**
     * Resets the selected indices only when a segment exists and is active; it returns whether
     * anything was cleared.
     */
    private boolean clearPoiSelection()
    {
        if (poiDrawInfo != null && poiDrawInfo.isActive())
        {
            poiDrawInfo.resetIndices();
            invalidate();
            return true;
        }

        return false;
    }

    /**
     * Kind 1 means handlePoiTap has recorded a first press and is waiting for the second. Setting
     * kind 0 drops that press but leaves POI-tap mode active.
     */
    private boolean cancelPendingPoiTap()
    {
        if (poiState.active && poiState.kind == 1)
        {
            poiState.kind = 0;
            invalidate();
            return true;
        }

        return false;
    }

    /**
     * Drops the animator after resetting it. startBallAnimation schedules only when an animator
     * exists, so routes must be added again through setAnimationListener before the ball can move.
     */
    public void stopBallAnimation()
    {
        ballActive = false;
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (ballAnimator != null)
            ballAnimator.reset();
        ballAnimator = null;
    }
    
    /**
     * Reuses the waypoint collection already attached to the segment while the CacheManager still
     * reports it active; otherwise returns null so a load starts.
     */
    private milator.data.PointCollection getCurrentWayPoint()
    {
        // If we have a current waypoint, don't reload again.
        milator.data.PointCollection points = getPoiDrawInfo().getEndPoint();
        if (points != null) {
            if (milator.data.CacheManager.getInstance().isActive(points)) {
                return points;
            }
        }

        return null;
    }

    public void loadWayPoints()
    {
        // Any search selection is cleared before waypoints are shown.
        clearSelection();

        milator.data.PointCollection points = getCurrentWayPoint();
        if (points != null) {
            showWaypoints(points);
        } else {
            // Message id 0 comes back through onComplete and sends the result to showWaypoints, or
            // to the error dialog when the load failed.
            milator.data.CacheLoadTask task = new milator.data.CacheLoadTask(this, 0);
            task.setZoom(mapViewParams.getMinZoom());
            task.setCacheKeys(viewKey, viewName);

            // The context must be an ActivityWithBuiltInDialogs. Dialog 0 is the progress dialog
            // that onWaypointsLoaded later dismisses.
            ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) getContext();
            activity.showTaskDialog("Loading WayPoints.",
                    "Please wait while the WayPoints are loaded....", task);
            activity.showDialog(0);

            // Load the cache in a thread.
            new Thread(task).start();
        }
    }

    public void clearWaypoints()
    {
        clearPoiTap();
        waypointsShown = false;
    }

    /**
     * Works only while a waypoint, POI or search list is shown. It moves the iterator back one
     * entry and centers the map on that point; when there is no previous entry, nothing changes.
     */
    public void selectPrevPoi()
    {
        if (waypointsShown || poisShown || searchMode)
        {
            milator.chart.RouteIterator iterator = getPoiDrawInfo().getIterator();
            int index = iterator.previous();
            if (index != -1)
            {
                iterator.seekTo(index);
                milator.data.TrailPoint current = iterator.currentPoint().getPoint(index);
                milator.geo.GeoPoint point = new milator.geo.GeoPoint(current.getLatitude(), current.getLongitude());
                drawContext.setCenter(point);
                invalidate();
            }
        }
    }

    /**
     * Mirror of selectPrevPoi that steps forward through the same iterator.
     */
    public void selectNextPoi()
    {
        if (waypointsShown || poisShown || searchMode)
        {
            milator.chart.RouteIterator iterator = getPoiDrawInfo().getIterator();
            int index = iterator.next();
            if (index != -1)
            {
                iterator.seekTo(index);
                milator.data.TrailPoint current = iterator.currentPoint().getPoint(index);
                milator.geo.GeoPoint point = new milator.geo.GeoPoint(current.getLatitude(), current.getLongitude());
                drawContext.setCenter(point);
                invalidate();
            }
        }
    }
    
    /**
     * False until some segment has been created, without creating one as getPoiDrawInfo would.
     */
    public boolean canSelectPrev()
    {
        if (poiDrawInfo == null)
            return false;

        return poiDrawInfo.getIterator().hasPrevious();
    }
    
    public boolean canSelectNext()
    {
        if (poiDrawInfo == null)
            return false;

        return poiDrawInfo.getIterator().hasNext();
    }

    public void clearPois()
    {
        poisShown = false;
    }

    /**
     * Leaves search mode and clears the current index of the segment, creating the segment if
     * needed.
     */
    public void clearSelection()
    {
        searchMode = false;
        getPoiDrawInfo().clearCurrent();
    }

    /**
     * Selects a point in two taps. The first records the position and sets kind 1. The second,
     * within 50 pixels on both axes, turns the first position into a waypoint prompt. For example,
     * a first tap at (100,200) and a second at (140,260) differ by 60 in y, so the press is
     * cancelled and tap mode stays on.
     */
    private void handlePoiTap(int x, int y, milator.chart.Marker state, boolean checkDistance)
    {
        if (state.kind == 0)
        {
            // Remember where the press started.
            state.kind = 1;
            state.x = x;
            state.y = y;
            invalidate();
        }
        else if (state.kind == 1)
        {
            if (checkDistance)
            {
                // Verify that the user didn't slide the pressed point too far.
                int px = state.x;
                int py = state.y;
                if (Math.abs(x - px) > 50  || Math.abs(y - py) > 50)
                {
                    cancelPendingPoiTap();
                    return;
                }
            }

            // Prompt for a waypoint at the selected point.
            milator.geo.GeoPoint geo = touchHandler.findEndAt(drawContext, state.x, state.y).getPoint();
            double lat = geo.getLat();
            double lng = geo.getLon();

            // POI-tap mode ends before the prompt is shown, so further taps select normally.
            clearPoiTap();

            TrackNavigatorActivity context = (TrackNavigatorActivity) getContext();
            context.navigator.promptWaypoint((float) lat, (float) lng);
        }
    }

    private void showWaypoints(milator.data.PointCollection waypoints)
    {
        // The context must be a TrackNavigatorActivity here, because its navigator shows the list.
        TrackNavigatorActivity context = (TrackNavigatorActivity) getContext();
        // An empty collection turns the waypoint layer off and shows an info dialog instead of the
        // list.
        if (waypoints.size() == 0)
        {
            waypointsShown = false;

            context.showInfoDialog("No Way Points.", "You have not created any Way Points.", (DialogInterface.OnClickListener) null);
            context.showDialog(1);
        }
        else
        {
            waypointsShown = true;

            milator.chart.RouteSegment poiInfo = getPoiDrawInfo();
            poiInfo.setupSegment(waypoints, -1, (short) 0);
            
            TrackViewFlipper nav = context.navigator;
            // The list view's tag gives the id of the view to switch to; when the tag is null, the
            // current view stays.
            Integer newViewId = (Integer) nav.showWaypointList(poiInfo, drawContext, true).getTag();
            if (newViewId != null)
                nav.showView(newViewId);
        }
    }
    
    public void loadPois()
    {
        clearSelection();
        // If we have a current POI selection, don't reload again.
        milator.data.PointCollection points = findSelectedPoi();
        if (points != null)
        {
            onPoisLoaded(3, "", points, false, "");
        }
        else
        {
            // Message id 3 makes onWaypointsLoaded route the asynchronous result to onPoisLoaded.
            milator.data.CacheLoadTask task = new milator.data.CacheLoadTask(this, 3);
            task.setZoom(mapViewParams.getMinZoom());
            drawContext.getCenter().getPoint();
            task.setCacheKey(viewKey);

            ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) getContext();
            activity.showTaskDialog("Loading POIs.", "Please wait while the POIs are loaded....", task);
            activity.showDialog(0);

            // Load the cache in a thread.
            new Thread(task).start();
        }
    }
    
    public void enablePoiTap()
    {
        poiState.active = true;
        poiState.reset();
    }

    /**
     * Leaves POI-tap mode, resets the marker and redraws.
     */
    public void clearPoiTap()
    {
        if (poiState != null)
        {
            poiState.active = false;
            poiState.reset();
            invalidate();
        }
    }
    
    /**
     * Creates the Compass once for the current drawContext. Setting the end to the current center
     * makes that center the fixed point for the distance label.
     */
    public void showOverlay()
    {
        overlayEnabled = true;
        if (overlay == null)
            overlay = new milator.chart.Compass(drawContext);
        drawContext.setEnd(drawContext.getCenter());
        invalidate();
    }
    
    /**
     * Clearing the end removes the fixed point along with the label.
     */
    public void hideOverlay()
    {
        overlayEnabled = false;
        drawContext.setEnd(null);
        invalidate();
    }

    /**
     * A null location keeps the current center but clears the start point, so taps no longer check
     * for the current location.
     */
    public void setCurrentLocation(milator.geo.PointHolder location)
    {
        if (location != null)
            drawContext.setCenter(location);
        drawContext.setStart(location);
    }

    /**
    Start a ball animation around the map.
    **/    
    public void startBallAnimation()
    {     
        ballActive = true;
        ballPosition = new milator.chart.MercPoint(offscreenCoord, offscreenCoord);
        ballLabel = "";

        // The bitmap is decoded once and kept for later animations.
        if (ballBitmap == null)
        {
            ballBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.ball);           
        }        
        // The timer is scheduled only when an animator already exists and restart succeeds. It
        // fires at once and then every refreshPeriod milliseconds.
        if (ballAnimator != null)        
            if (ballAnimator.restart(this, touchHandler, drawContext))
            {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(ballAnimator, 0, refreshPeriod);
            }
    }
    
    /**
     * Stores the new ball position and label; postInvalidate lets this be called from the timer's
     * thread.
     */
    @Override
    public void showPoint(milator.chart.MercPoint point, String label)
    {
        ballPosition = point;
        ballLabel = label;
        postInvalidate();
    }

    /**
     * Only moves the center; the next redraw shows the change.
     */
    @Override
    public void setLayer(milator.geo.PointHolder point)
    {
        drawContext.setCenter(point);
    }

    /**
     * Ignored until a segment exists. Otherwise it centers on the point and moves the iterator to
     * the index, without posting a redraw.
     */
    public void selectPoi(milator.data.TrailPoint point, int index)
    {
        if (poiDrawInfo != null)
        {
            milator.geo.GeoPoint location = new milator.geo.GeoPoint(point.getLatitude(), point.getLongitude());
            drawContext.setCenter(location);

            milator.chart.RouteIterator iterator = poiDrawInfo.getIterator();
            iterator.seekTo(index);
            iterator.setIndex(index);
        }
    }

    /**
     * The animator is created lazily and bound to the current tile layer and drawContext, so
     * setupMap must come first. Each call adds one more route.
     */
    public void setAnimationListener(milator.tracks.TrackRecorder route)
    {        
        if (ballAnimator == null)
        {
            ballAnimator = new milator.chart.PlaybackTask(this, touchHandler, drawContext);
        }
        ballAnimator.addRoute(route);        
    }

    public void setDrawPosition(milator.chart.MercPoint center, int zoom)
    {
        drawContext.setCenterFromMerc(center, zoom);
    }

    public void setSearchViewMode(boolean enable)
    {
        searchMode = enable;
    }

    /**
     * Clears the unique track and stops any ball animation that is running.
     */
    public void resume()
    {
        if (uniqueTrack != null)
            uniqueTrack.clear();
        if (ballActive)
            stopBallAnimation();
    }

    @Override
    public void reset()
    {
        stopBallAnimation();                
    }

    /**
     * May be called on the loader thread, so the result is handed to the UI thread before any view
     * or dialog is touched.
     */
    @Override
    public void onComplete(int msgId, String message, milator.data.PointCollection waypoints, boolean error, String errMsg)
    {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new LoadResultRunnable(this, msgId, message, waypoints, error, errMsg));
    }

    final void onWaypointsLoaded(int msgId, String message, milator.data.PointCollection waypoints, boolean error, String errMsg)
    {
        // The progress dialog is dismissed first. Exceptions are ignored, for example when dialog
        // 0 was never shown, as on the cached POI path.
        try
        {
            ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) getContext();
            activity.dismissDialog(0);
        }
        catch (Exception e)
        {
            // Ignored.
        }

        // Id 3 means POIs and is handled regardless of the error flag. Any other id is treated as
        // waypoints.
        if (msgId == 3)
            onPoisLoaded(msgId, message, waypoints, error, errMsg);
        else if (error)
        {
            waypointsShown = false;
            String errorMessage = "Error loading Waypoints: " + errMsg;
            ActivityWithBuiltInDialogs context = (ActivityWithBuiltInDialogs) getContext();
            context.showInfoDialog("Waypoints load Error", errorMessage, (DialogInterface.OnClickListener) null);
            context.showDialog(1);
        }
        else
            showWaypoints(waypoints);
    }

    private void onPoisLoaded(int msgId, String message, milator.data.PointCollection pois, boolean error, String errMsg)
    {
        // A null collection is checked before the error flag, so a failed load with no collection
        // shows "No POIs" and not the error text.
        if (pois == null)
        {
            ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) getContext();
            activity.showInfoDialog("No POIs.", "No POIs are available for the current map.", (DialogInterface.OnClickListener) null);
            activity.showDialog(1);
        }
        else if (error)
        {
            poisShown = false;
            String errorMessage = "Error loading POIs: " + errMsg;
            ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) getContext();
            activity.showInfoDialog("POI Load Error.", errorMessage, (DialogInterface.OnClickListener) null);
            activity.showDialog(1);
        }
        else
        {
            poisShown = true;
            // Switching the view key to the collection's name lets findSelectedPoi match this
            // collection on the next loadPois.
            loadView(pois.getName());

            milator.chart.RouteSegment poiInfo = getPoiDrawInfo();
            // Kind 1 matches the POI kind that onDraw and handleMapTouch use.
            poiInfo.setupSegment(pois, -1, (short) 1);
            
            TrackNavigatorActivity context = (TrackNavigatorActivity) getContext();            
            TrackViewFlipper nav = context.navigator;
            Integer newViewId = (Integer) nav.showTrackList(pois).getTag();
            if (newViewId != null)
                nav.showView(newViewId);
        }
    }

    private void updateDrawContextSize()
    {
        int width = getWidth();
        int height = getHeight();
        // The spiral grids are rebuilt for the current size on every frame, together with the
        // context size.
        milator.chart.SpiralIndex.initGrids(width, height);
        drawContext.setWidth(width);
        drawContext.setHeight(height);        
    }
    
    /**
     * Builds the canvas transform used in onDraw, or its inverse when invert is true. Because the
     * scale is uniform and both steps pivot on the view center, their order does not change the
     * result. For example, with scale 2, rotation 0 and an 480×800 view, the inverse maps the
     * touch point (340,400) to (290,400).
     */
    private Matrix buildTransformMatrix(boolean invert)
    {   
    	int bitmapX = 0;
    	int bitmapY = 0;
        if (tmpMatrix == null)
            tmpMatrix = new Matrix();
        tmpMatrix.reset();
        
        // Scale relative to the map center.
        int cx = (bitmapX + drawContext.width) / 2;
        int cy = (bitmapY + drawContext.height) / 2;            

        boolean scaled = drawContext.scale != 1.0f;                
        if (scaled)
        {
            float scale = invert ? (1.0f / drawContext.scale) : drawContext.scale;
            tmpMatrix.preScale(scale, scale, cx, cy);
        }
        
        // Rotate after any scaling is done.
        float rotation = invert ? -drawContext.rotation : drawContext.rotation;            
        tmpMatrix.preRotate(rotation, cx, cy);
        
        return tmpMatrix;
    }

    /**
     * Rewrites the event's location in place; when scale is 1 and rotation is 0, the event is left
     * untouched.
     */
    private void transformTouchEvent(milator.chart.DrawState drawContext, MotionEvent event)
    {
        boolean scaled = drawContext.scale != 1.0f;
        boolean rotated = drawContext.rotation != 0.0f;
        if (rotated || scaled)
        {                
            tmpPoint[0] = event.getX();
            tmpPoint[1] = event.getY();
            
            Matrix matrix = buildTransformMatrix(true); 
            matrix.mapPoints(tmpPoint);
            event.setLocation(tmpPoint[0], tmpPoint[1]);
        }
    }
}
