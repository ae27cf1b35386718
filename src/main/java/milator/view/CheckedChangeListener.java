/*
 * Forwards every check-state change of a compound button to the panel's select-all toggle,
 * ignoring the new state.
 */
package milator.view;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final TrackViewFlipper panel;
	CheckedChangeListener(TrackViewFlipper panel) {
		this.panel = panel;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		panel.toggleSelectAll();
	}
}
