package in.elnevik.speed.calculator.logging;

import android.util.Log;

/**
 * Logger
 *
 * Standardizes debug logging across the app.
 */
public class Logger {

    /**
     * Log exceptions
     * @param tag
     * @param e
     */
    public static void logError(String tag, Exception e) {
        // Errors are written at debug priority, not error priority; the stack trace goes to
        // standard error. A null message is written as "null", since Log rejects null.
        Log.d(tag, String.valueOf(e.getMessage()));
        e.printStackTrace();
    }

    /**
     * Log debug information
     * @param tag
     * @param info
     */
    public static void logDebug(String tag, String info) {
        Log.d(tag, info);
    }

}
