/*
 * Stand-in for the push-service registration (a push service can't be had here): it answers
 * not supported, and no registration id.
 */
package com.example.dungeons;

import android.content.Context;

public class GcmSupport {
	public static boolean isSupported(Context context) {
		return false;
	}

	public static String getRegistrationId(Context context) {
		return null;
	}
}
