package milator.tracks;

//always wraps some other exception
public class WrappedException extends Exception {
	public WrappedException(Throwable excp) {
		// Only the wrapped exception's toString() text is kept as the message; it is not stored as
		// the cause.
		super(excp.toString());
	}
}
