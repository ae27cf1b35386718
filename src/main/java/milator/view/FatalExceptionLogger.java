/*
 * Uncaught-exception handler that logs the throwable twice at error level, first by its text and
 * then as a full stack-trace string.
 */
package milator.view;

import android.util.Log;

final class FatalExceptionLogger implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.e("Fatal Ski: ", ex.toString(), ex);
        
        Log.e("Fatal Ski: ", Log.getStackTraceString(ex), ex);
    }
}
