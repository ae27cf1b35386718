/*
 * Turns gesture callbacks into map actions on a ZoomHandler. A chord-length change zooms out at
 * 0.8 or below and zooms in at 1.2 or above. A double tap zooms in, a confirmed single tap is
 * passed on for selection, and scrolling pans the map. Flings, show-press and long presses do
 * nothing.
 */
package milator.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MapGestureListener extends GestureDetector.SimpleOnGestureListener
                                        implements ZoomListener
{
    final ZoomHandler mapView;

    MapGestureListener(ZoomHandler mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public boolean onMove(float chordLength)
    {
        // The ratio works with a dead band. For example, 0.7 zooms out and 1.3 zooms in, while 1.0
        // returns false and leaves the zoom unchanged.
        if (chordLength <= 0.8f)
        {
            // Zooming out the map.
            mapView.zoomOut();
        }
        else if (chordLength >= 1.2f)
        {
            // Zooming in the map.
            mapView.zoomIn();
        }
        else
            // Too small a change -- ignore.
            return false;

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Consume so we can get event sequence.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        // No-op
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return mapView.handleSingleTap(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        mapView.zoomIn();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Passes false as the scroll-trigger flag and reports whether the map was actually moved;
        // a move is refused when the new center falls outside the view bounds.
        return mapView.handleScroll(distanceX, distanceY, false);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Flings are consumed without any action.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        // No-op
    }
}
