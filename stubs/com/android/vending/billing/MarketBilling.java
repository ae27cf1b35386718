/*
 * Stand-in for the market's in-app billing service (a billing service can't be had here). Every
 * purchase request is answered as not paid.
 */
package com.android.vending.billing;

import android.content.Context;

public class MarketBilling {
	/** Receives the answer to a purchase request. */
	public interface PurchaseListener {
		void onPurchaseResult(String sku, boolean paid, String message);
	}

	public static void requestPurchase(Context context, String sku, PurchaseListener listener) {
		listener.onPurchaseResult(sku, false, "The purchase of " + sku + " was not paid; nothing was unlocked.");
	}
}
