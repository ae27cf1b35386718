/*
 * Wraps an inflated layout that holds a left and a right arrow button and routes their clicks to
 * ArrowClickHandler callbacks. Each setter stores its handler and installs a small click listener.
 * That listener reads the stored handler when a click arrives, so a handler can be swapped later
 * without rebinding the button.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class BidirIterControls {
	private LinearLayout controlsLayout;
	private Context context;

	ImageButton leftButton;
	ImageButton rightButton;

	/**
	 * Both stay null until a setter runs, and the arrow listeners ignore clicks while their
	 * handler is null.
	 */
	ArrowClickHandler rightListener;
	ArrowClickHandler leftListener;

	public BidirIterControls(Context ctx) {
		context = ctx;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlsLayout = (LinearLayout) inflater.inflate(
				LayoutIds.bidir_iter_controls, null);
		leftButton = (ImageButton) controlsLayout
				.findViewById(ViewIds.left_arrow_button);
		rightButton = (ImageButton) controlsLayout
				.findViewById(ViewIds.right_arrow_button);
		rightListener = null;
		leftListener = null;
	}

	public LinearLayout getLayout() {
		return controlsLayout;
	}

	public void setVisibility(int vis) {
		controlsLayout.setVisibility(vis);
	}

	public void setRightListener(ArrowClickHandler l) {
		rightListener = l;
		rightButton.setOnClickListener(new RightArrowClickListener(this));
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the hidden arrow keeps its space and the other
	 * button does not shift. The current state is read first to skip redundant calls.
	 */
	public void setRightVisible(boolean vis) {
		int visibility = rightButton.getVisibility();
		if (vis) {
			if (visibility != View.VISIBLE)
				rightButton.setVisibility(View.VISIBLE);
		} else {
			if (visibility != View.INVISIBLE)
				rightButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftListener(ArrowClickHandler listener) {
		leftListener = listener;
		leftButton.setOnClickListener(new LeftArrowClickListener(this));
	}

	public void setLeftVisible(boolean vis) {
		int visibility = leftButton.getVisibility();
		if (vis) {
			if (visibility != View.VISIBLE)
				leftButton.setVisibility(View.VISIBLE);
		} else {
			if (visibility != View.INVISIBLE)
				leftButton.setVisibility(View.INVISIBLE);
		}
	}
}
