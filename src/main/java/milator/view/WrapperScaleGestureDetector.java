/*
 * Loading this class fails with an exception when the platform has no ScaleGestureDetector.
 * ScaleListener turns pinch steps beyond about 10% into one zoom step on a ZoomHandler.
 */
package milator.view;

import android.view.ScaleGestureDetector;

public class WrapperScaleGestureDetector
{
	static
	{
		try
		{
			Class.forName("android.view.ScaleGestureDetector");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}	
	}

	public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private ZoomHandler zoomHandler;

		public ScaleListener(ZoomHandler zoomHandler)
		{
			this.zoomHandler = zoomHandler;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Returning false keeps the detector accumulating the scale. A pinch at 1.05 does
			// nothing until the factor passes 1.1 (zoom in) or drops below 0.9 (zoom out).
			boolean handled = false;
			float scaleFactor =  detector.getScaleFactor();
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
}
