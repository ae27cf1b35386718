/*
 * Tolerance comparison of floats; the bound is inclusive, and a NaN operand always yields false.
 */
package app.geometry;

public class FloatUtils {
	/** True when a and b differ by no more than epsilon. */
	public static boolean nearlyEquals(float a, float b, float epsilon) {
		return Math.abs(a - b) <= epsilon;
	}
}
