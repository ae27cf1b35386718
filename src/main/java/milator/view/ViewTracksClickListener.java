/*
 * Click listener that passes each click to the panel's viewTracks; it stores the panel and nothing
 * else.
 */
package milator.view;

import android.view.View;

/**
 * Shows the tracks when clicked.
 */
class ViewTracksClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
	
	ViewTracksClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
    /**
     * The clicked view is not examined; every click shows the tracks.
     */
    public void onClick(View v) {
      panel.viewTracks();
    }
  }
