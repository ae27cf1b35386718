/*
 * Forwards each scale step's factor to the owner's ZoomListener, whose return value tells
 * ScaleGestureDetector whether the step was consumed.
 */
package milator.view;

import android.view.ScaleGestureDetector;

class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final 	 PinchZoomHandler owner;
	
	PinchScaleListener(PinchZoomHandler owner) {
		this.owner = owner;
	}
	@Override
    public boolean onScale(ScaleGestureDetector detector) {
		float sf = detector.getScaleFactor();
    	return owner.zoomListener.onMove(sf);
    }

}
