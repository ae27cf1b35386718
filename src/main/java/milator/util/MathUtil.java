/*
 * Thin static wrappers over java.lang.Math exponential and arctangent.
 */
package milator.util;

public class MathUtil {
	public static double exp(double value) {
		double rv = Math.exp(value);	
		return rv;
	}

	public static double arctan(double t) {
		return java.lang.Math.atan(t);
	}
}
