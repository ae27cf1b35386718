package app.gis.geometry;

import app.spatial.cache.ShapeRecord;
import app.util.ValueUtils;

public class ShapeList {
	public ShapeRecord[] shapes;
	public int size;

	/**
	 * If there is some possibility of duplicate entries, this list can
	 * automatically check for containment before each addition.
	 * 
	 */
	private boolean checkContainment = false;

	public ShapeList(int length) {
		// A length of zero or less becomes 10.
		if (length <= 0)
			length = 10; // a reasonable number...
		shapes = new ShapeRecord[length];
		size = 0;
	}

	public ShapeList(int length, boolean checkContainment) {
		this(length);
		this.checkContainment = checkContainment;
	}

	public void add(ShapeRecord record) {
		// With checking on, a record whose record number matches one already listed is dropped
		// without notice; duplicates are judged by record number alone.
		if (checkContainment == true && containsRecordNumber(record.shape.recordNumber))
			return;

		if ((size + 1) > shapes.length) {
			shapes = ValueUtils.grow(shapes, size + 1);
		}
		shapes[size++] = record;
	}

	/**
	 * Checks whether a record with the given record number is already in the list.
	 * 
	 * @param recordNumber
	 *            the ID to look for
	 * @return true if a record with that ID is contained
	 */
	public final boolean containsRecordNumber(int recordNumber) {
		boolean result = false;
		// Scans only the first size entries; slots beyond size are never read.
		for (int i = 0; i < size; i++) {
			// When we find it, return true.
			if (shapes[i].shape.recordNumber == recordNumber) {
				result = true;
				break;
			}
		}

		// If we've iterated the list and havn't
		// yet returned, then the item isn't contained.
		return result;
	}
}
