/*
 * Coordinates-naming callback used only as a trigger: whenever it is called, it makes the panel
 * run locateSelf. It adapts the callback interface to that single call.
 */
package milator.view;

class LocateSelfInputHandler implements CoordinatesNameCallback {
	final TrackViewFlipper panel;
	LocateSelfInputHandler(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
	@Override
	public void onCoordinatesNamed(float latitude, float longitude,
	    float altitude, String name) {
	    // The entered coordinates and name are ignored; only locateSelf runs.
	    panel.locateSelf();
	  }
}
