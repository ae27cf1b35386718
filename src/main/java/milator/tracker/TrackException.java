/*
 * Checked tracking failure; a wrapped cause survives only as its toString text.
 */
package milator.tracker;

public class TrackException extends Exception {
	
	public TrackException(String message) {
		super(message);
	}
	
	public TrackException(Throwable e) {
		super(e.toString());
	}
	
}
