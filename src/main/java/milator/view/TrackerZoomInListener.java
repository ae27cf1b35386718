/*
 * Each arrow click selects the previous POI on the map, then updates which arrows are visible.
 */
package milator.view;

import android.view.View;

class TrackerZoomInListener implements ArrowClickHandler {
	
	final TrackerView owner;

	TrackerZoomInListener(TrackerView view) {
		this.owner = view;
	}
	
    @Override
    public void onArrowClick(View zoom)  {
        owner.mapView.selectPrevPoi();
        owner.updateButtons();
    }
}
