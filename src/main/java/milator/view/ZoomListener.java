/*
 * Callback receiving a zoom movement as a float direction; returns a boolean.
 */
package milator.view;

public interface ZoomListener {
	public boolean onMove(float direction);
}
