/*
 * Lets code keep its logging calls while every message, null included, is discarded.
 */
package milator.analysis;

/**
 * Calls to log produce no output.
 */
public class SilentLog {
	public static final void log(String message)
	{
	}
}
