package milator.view;

import milator.data.PointCollection;

/**
 * Saves entered coordinates in mode 4, together with the current waypoint points and selected
 * index.
 */
class PointInputHandler implements CoordinatesNameCallback {
	final TrackViewFlipper panel;
	PointInputHandler(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
	/**
	   * Saves the entered values together with the adapter's points and the selected waypoint index.
	   * Does nothing if there is no waypoint adapter.
	   * @param latitude The entered latitude.
	   * @param longitude The entered longitude.
	   * @param altitude The entered altitude.
	   * @param name The entered name.
	   */
	  @Override
	  public void onCoordinatesNamed(float latitude, float longitude,
	    float altitude, String name) {
	    // Without a waypoint adapter there are no points to pass, so the entered values are
	    // dropped.
	    if (panel.waypointAdapter != null) {
	      PointCollection points = panel.waypointAdapter.getPoiList();
	      panel.saveWaypoint(latitude, longitude, altitude, name,
	        4, points, panel.selectedWaypointIndex);
	    }
	  }
}
