/*
 * Each arrow click selects the next POI on the map, then updates which arrows are visible.
 */
package milator.view;

import android.view.View;

class TrackerZoomOutListener implements ArrowClickHandler {
	
	TrackerZoomOutListener(TrackerView view) {
		this.owner = view;
	}
	
	final TrackerView owner;
	
    @Override
    public void onArrowClick(View zoom)  {
        owner.mapView.selectNextPoi();
        owner.updateButtons();
    }
}
