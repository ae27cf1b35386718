/*
 * Click listener bound to one panel that starts a track export through exportTracks with the flag
 * fixed at false; what the flag means is up to the panel.
 */
package milator.view;

import android.view.View;

/** Calls exportTracks(false) on the panel when clicked. */
class ExportTracksClickListener implements View.OnClickListener {
  final TrackViewFlipper panel;
  /**
   * Constructor.
   * @param panel The panel that handles the click.
   */
  ExportTracksClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }
  /**
   * Passes false to exportTracks on every click; the clicked view is not examined.
   */
  public void onClick(View v) {
    panel.exportTracks(false);
  }
}
