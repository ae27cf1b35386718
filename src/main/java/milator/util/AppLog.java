/*
 * Writes messages to the Android log at info level under an empty tag.
 */
package milator.util;

import android.util.Log;

/**
 * Application wide logging
 */
public class AppLog {

    /**
     * Log this message
     * @param message Message
     */
    public static void log(String message) {
        Log.i("", message);
    }
}
