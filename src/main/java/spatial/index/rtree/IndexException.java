package spatial.index.rtree;

/**
 * Thrown when an index operation fails.
 * 
 * 
 */


public class IndexException extends Exception {	
	public IndexException() {
		super();
	}
	
	public IndexException(String message) {
		super(message);
	}
	
	/**
	 * Only the message of t is kept; its type and stack trace are not chained as the cause.
	 */
	public IndexException(Throwable t) {
		super(t.getMessage());
	}
	
}
