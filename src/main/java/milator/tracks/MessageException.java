package milator.tracks;

//used to wrap messages
public class MessageException extends Exception {
	/**
	 * Carries a plain message with no cause, unlike the two wrapping exception types.
	 */
	public MessageException(String message) {
		super(message);
	}
}
