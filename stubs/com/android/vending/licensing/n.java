/*
 * Stand-in for the market licence checker (a licence server can't be had here). It always
 * refuses: a() answers the callback once with allow false and no error; b() releases nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class n {
	private final q callback;

	public n(Context context, String appId, q callback) {
		this.callback = callback;
	}

	/** Starts the check. */
	public void a() {
		callback.a(false, false, null);
	}

	/** Releases the checker. */
	public void b() {
	}
}
