package milator.tracks;

//wraps exceptions when reading/writing track files
public class TrackIOException extends Exception {

	public TrackIOException(String arg0) {
		super(arg0);
	}
	
	/**
	 * Only the cause's toString() text is kept; the original exception is not attached as the
	 * cause.
	 */
	public TrackIOException(Throwable arg0) {
		super(arg0.toString());
	}

}
