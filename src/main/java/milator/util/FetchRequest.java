/*
 * Its three values are set once by the constructor in public final fields, and the Vector is kept
 * by reference, not copied.
 */
package milator.util;

import java.util.Vector;

/**
 * One queued request of a FetchQueue: the caller's key, the url, and the form params (bulk mode).
 */
public class FetchRequest {
	public final Object key;
	public final String url;
	public final Vector params;

	public FetchRequest(Object key, String url, Vector params) {
		this.key = key;
		this.url = url;
		this.params = params;
	}
}
