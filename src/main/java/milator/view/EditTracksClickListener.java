/*
 * Click listener whose only job is to ask the panel to show its tracks for editing; it keeps no
 * state beyond the panel reference.
 */
package milator.view;

import android.view.View;

/** Shows the tracks for editing when clicked. */
class EditTracksClickListener implements View.OnClickListener {
  final TrackViewFlipper panel;
  /**
   * Constructor.
   * @param panel The panel that handles the click.
   */
  EditTracksClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }
  /**
   * Ignores which view was clicked and always opens the tracks for editing.
   */
  public void onClick(View view) {
    panel.showTracksForEdit();
  }
}
