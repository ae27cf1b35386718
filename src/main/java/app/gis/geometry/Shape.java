package app.gis.geometry;

/**
 * The top level abstract class for general shapes.
 * 
 */
public abstract class Shape {
	/**
	 * This default only prints a console message; Rectangle overrides it with a no-op.
	 */
	protected void updateBounds() {
		System.out.println("FATAL : Shape.updateBounds Should not be called for anything other than Rectangle.");
	}
}
