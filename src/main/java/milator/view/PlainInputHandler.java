package milator.view;

class PlainInputHandler implements CoordinatesNameCallback {
	final TrackViewFlipper panel;
	PlainInputHandler(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
	/**
	   * Saves the entered values without a point collection or selected index.
	   * @param latitude The entered latitude.
	   * @param longitude The entered longitude.
	   * @param altitude The entered altitude.
	   * @param name The entered name.
	   */
	  @Override
	  public void onCoordinatesNamed(float latitude, float longitude,
	    float altitude, String name) {
	    // Mode 2 passes no point collection and -1 as the selected index.
	    panel.saveWaypoint(latitude, longitude, altitude, name,
	      2, null, -1);
	  }
}
