/*
 * Touch handler that feeds multi-pointer events into a ScaleGestureDetector, whose listener relays
 * scale factors to the supplied ZoomListener. onTouchEvent reports an event as handled only while
 * a scale gesture is in progress and returns false for single-pointer events.
 */
package milator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
class PinchZoomHandler extends TouchHandler {
	 private ScaleGestureDetector mScaleDetector;
	 private ScaleGestureDetector.SimpleOnScaleGestureListener lis =    new PinchScaleListener(this);
	 
	 ZoomListener zoomListener;
	 public PinchZoomHandler(Context ctx, ZoomListener ml) {
		 this.zoomListener = ml;
		 // Built after zoomListener is assigned, using the listener field that is initialised
		 // before the constructor body runs.
		 mScaleDetector = new ScaleGestureDetector(ctx, lis);  
	 }

	 public boolean onTouchEvent(MotionEvent e) {
	     // Only multi-pointer events are passed to the ScaleGestureDetector.
		 
		 boolean r = false;
		 int numPointers = e.getPointerCount();
		 
		 if (numPointers > 1) {
			 mScaleDetector.onTouchEvent(e);
			 // A multi-pointer event that does not start or continue a scale gesture still returns
			 // false.
			 if (mScaleDetector.isInProgress()) {
				 r = true;
			 }
		 }

		 return r;
	 }
	
}
