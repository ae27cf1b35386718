/*
 * Base for touch handlers, with a factory that picks an implementation by platform version: a
 * PinchZoomHandler from SDK 8 on, otherwise none. Views pass their MotionEvents to onTouchEvent.
 */
package milator.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

public abstract class TouchHandler {
	public TouchHandler() {
	}
	
	/** Returns a PinchZoomHandler on SDK 8 and later, else null. */
	public static TouchHandler create(Context context, ZoomListener listener) {
		TouchHandler detector = null;
		try {
		// Build.VERSION.SDK is a string; a parse failure leaves the result null.
		int androidVersion = Integer.parseInt(Build.VERSION.SDK);
	    // For example, an SDK string of "7" parses to 7 and yields null, while "8" builds a
	    // PinchZoomHandler.
	    if (androidVersion >= 8) {
	    	detector = new PinchZoomHandler(context, listener);
	    	}
	    } catch (Exception ex) {}
	    // Callers must handle null, returned below SDK 8 or after any exception.
	    return detector;
	}
	
	/** Initiated from an onTouch method to handle an event on a view. */
	abstract public boolean onTouchEvent(MotionEvent event);
}
