/*
 * Stand-in for the outside logger logging.core.Logger that CollageView calls; no registry serves
 * it. It writes to Android's log.
 */
package logging.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logFormat(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
