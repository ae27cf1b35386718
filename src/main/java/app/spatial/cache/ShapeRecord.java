/*
 * Mutable wrapper around one IndexRecord; the shape field may be replaced after construction.
 */
package app.spatial.cache;

import spatial.index.IndexRecord;

/**
 * One R-tree search hit: the leaf record that matched the window.
 */
public class ShapeRecord {
	public IndexRecord shape;

	public ShapeRecord(IndexRecord shape) {
		this.shape = shape;
	}
}
