package milator.view;

import android.view.View;

//Plays the tracks in the panel.
class RefreshClickListener implements View.OnClickListener {
	final TrackViewFlipper panel;
    RefreshClickListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
    /**
     * The clicked view is not examined; every click starts playback.
     */
    public void onClick(View v) {
       panel.playTracks();
    }
  }
