/*
 * Click listener that hands map deletion to the panel it was built with; which maps count as
 * selected is decided by the panel's deleteSelectedMaps.
 */
package milator.view;

import android.view.View;

/** Deletes the selected maps when clicked.
 */
class DeleteMapsClickListener implements View.OnClickListener {
  final TrackViewFlipper panel;
  /**
   * Constructor.
   * 
   * @param panel The panel that handles the click.
   */
  DeleteMapsClickListener(TrackViewFlipper panel) {
    this.panel = panel;
  }

  /**
   * A click only deletes the selected maps; the clicked view is not examined.
   */
  public void onClick(View view) {
	panel.deleteSelectedMaps();
  }
}
