package milator.view;

public class WrapperScaleGestureDetector
{
	/**
	 * Loading fails with a RuntimeException when ScaleGestureDetector is not present on the
	 * platform.
	 */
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

}
