package milator.tracks;

//wraps exceptions when reading/writing track files
public class TrackIOException extends Exception {

	public TrackIOException(String message) {
		super(message);
	}
	
	/**
	 * Only the cause's toString() text is kept; the original exception is not attached as the
	 * cause.
	 */
	public TrackIOException(Throwable cause) {
		super(cause.toString());
	}

}
