/*
 * Callback for an arrow button press, given the pressed button's view.
 */
package milator.view;

import android.view.View;

public interface ArrowClickHandler {
	void onArrowClick(View view);
}
