package milator.view;

import android.view.ScaleGestureDetector;

public class WrapperScaleGestureDetector$ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	private ZoomHandler zoomHandler;

	public WrapperScaleGestureDetector$ScaleListener(ZoomHandler zoomHandler)
	{
		this.zoomHandler = zoomHandler;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		boolean handled = false;
		float scaleFactor =  detector.getScaleFactor();
		// 0.9 and 1.1 form a dead band. While onScale returns false the detector keeps
		// accumulating, so small pinches add up to one zoom step once they pass about 10%.
		if(scaleFactor < 0.9)
		{
			zoomHandler.zoomOut();
			handled = true;
		}
		else if(scaleFactor > 1.1)
		{
			zoomHandler.zoomIn();
			handled = true;
		}
		return handled;
	}
}
