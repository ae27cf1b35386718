/*
 * Click listener that forwards every click to the panel's playTracks; it holds only the panel
 * given at construction.
 */
package milator.view;

import android.view.View;

//Plays the tracks in the panel.
class PlayTracksClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
    PlayTracksClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
    /**
     * The clicked view is not examined; every click starts playback.
     */
    public void onClick(View v) {
       panel.playTracks();
    }
  }
