/*
 * Array growth helper for collecting ShapeRecord hits.
 */
package app.util;

import app.spatial.cache.ShapeRecord;

public class ValueUtils {
	/**
	 * Returns the array grown to at least minLength (doubling), with its elements kept.
	 */
	public static ShapeRecord[] grow(ShapeRecord[] array, int minLength) {
		if (array.length >= minLength)
			return array;
		// Example: length 4 with minLength 5 gives 8, minLength 20 gives 20, and an empty array
		// with minLength 1 gives 1.
		ShapeRecord[] grown = new ShapeRecord[Math.max(minLength, array.length * 2)];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}
}
