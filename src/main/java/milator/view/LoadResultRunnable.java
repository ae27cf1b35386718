/*
 * Carries the outcome of a waypoint or POI load so that it can be passed to
 * ZoomHandler.onWaypointsLoaded on the UI thread. ZoomHandler.onComplete builds it and posts it
 * with runOnUiThread.
 */
package milator.view;

class LoadResultRunnable implements Runnable
{
    final ZoomHandler mapView;
    final int resultType;
    final String message;
    final milator.data.PointCollection waypoints;
    final boolean hasError;
    final String errorDetail;

    LoadResultRunnable(ZoomHandler mapView, int resultType, String message, milator.data.PointCollection waypoints, boolean hasError, String errorDetail)
    {
        this.mapView = mapView;
        this.resultType = resultType;
        this.message = message;
        this.waypoints = waypoints;
        this.hasError = hasError;
        this.errorDetail = errorDetail;
    }

    @Override
    public void run()
    {
        mapView.onWaypointsLoaded(resultType, message, waypoints, hasError, errorDetail);
    }
}
