package milator.analysis;

/**
 * Calls to log produce no output.
 */
public class Log2 {
	public static final void log(String message)
	{
	}
}
