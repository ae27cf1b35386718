/*
 * On click, reads the typed name and hands it to the callback together with the three coordinate
 * values held by the dialogs activity.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class TextInputClickListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	final EditText input;
	final CoordinatesNameCallback callback;
	TextInputClickListener(ActivityWithBuiltInDialogs dialogs, EditText input, CoordinatesNameCallback callback) {
	    this.dialogs = dialogs;
	    this.input = input;
	    this.callback = callback;
	}
	
	public void onClick(View v) {
		String name = input.getText().toString();
	    // The coordinates are read at click time, so they are whatever the dialogs activity holds
	    // then.
	    callback.onCoordinatesNamed(dialogs.firstValue, dialogs.secondValue,
	    		dialogs.thirdValue, name);
	}
}
