/*
 * Wrappers over android.util.Log that write with the caller's tag or the fixed default tag;
 * reportError also passes an error code, message and optional location to NeloLog.
 */
package com.peldatia.util;

import android.util.Log;

import com.nhncorp.nelo2.android.NeloLog;

/**
 * Logging for the app: debug/info/error lines go to the device log; reportError also sends the
 * report to the log collector.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "BandPix";

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into the text "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(Throwable t, String tag, String message) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void logDebugMessage(String message) {
        logDebug(DEFAULT_TAG, message);
    }

    public static void logInfo(Throwable t, String tag, String message) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void logError(Throwable t, String tag, String message) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void logErrorMessage(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void reportError(String errorCode, String message) {
        reportError(errorCode, message, null);
    }

    public static void reportError(String errorCode, String message, String location) {
        // A null location adds nothing; otherwise it follows " @", so code E1, message fail and
        // location Editor give "E1 fail @Editor".
        Log.e(DEFAULT_TAG, errorCode + " " + message + (location == null ? "" : " @" + location));
        // The device log line above is written first, so it is there even if this call fails.
        NeloLog.error(errorCode, String.valueOf(message), location);
    }
}
