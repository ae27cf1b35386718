/*
 * Stand-in for the market licence checker's callback (a licence server can't be had here): it
 * receives the check's result, allow, error and the error's text.
 */
package com.android.vending.licensing;

public interface q {
	void a(boolean allow, boolean error, String errorDesc);
}
