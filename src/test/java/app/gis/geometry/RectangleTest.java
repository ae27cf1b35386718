/*
 * Checks how Rectangle treats its corners, and that WORLD intersects a small box spanning 46 to 47
 * and 170 to 171.
 */
package app.gis.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boxes the R-tree's records and queries are built as. */
public class RectangleTest {
	@Test
	public void cornersGivenMaximumFirstMakeTheSameBoxAndTheWorldHoldsEveryLongitude() {
		Rectangle box = new Rectangle(new float[] { 1, 2, 2, 2, 2, 3, 1, 3 });
		// The second array lists the same four corners starting from the opposite one, and the
		// boxes must still be equal.
		assertEquals(box, new Rectangle(new float[] { 2, 3, 1, 3, 1, 2, 2, 2 }));

		// An odd trailing float is spare: it counts for no point.
		assertEquals(new Polygon(new float[] { 1, 2, 2, 2, 2, 3, 1, 3, 9 }), box);

		assertTrue(Rectangle.WORLD.intersects(new Rectangle(new float[] { 46, 170, 46, 170, 47, 171, 47, 171 })));
	}
}
