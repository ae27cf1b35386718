/*
 * Passes each selected item index straight to the panel's options-result handler.
 */
package milator.view;

class IndexSelectionHandler implements ItemSelectionCallback {
	final TrackViewFlipper panel;
	IndexSelectionHandler(TrackViewFlipper panel) {
		this.panel = panel;
	}
	@Override
	public void onItemSelected(int itemIndex) {
		panel.onOptionsResult(itemIndex);
	}
}
