/*
 * Stand-in for the NELO2 log collector SDK (com.nhncorp.nelo2, not served by any registry).
 * It keeps the SDK's calls the app makes: init with the collector's host, port, project and
 * version; a level filter; error reports. Reports at or above the filter go to the device log
 * (tag NELO2) instead of being sent to a collector.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

public class NeloLog {
    private static String server;
    private static String projectName;
    private static Nelo2LogLevel levelFilter = Nelo2LogLevel.DEBUG;

    public static void init(Application application, String reportServer, int reportPort, String project, String projectVersion) {
        server = reportServer + ":" + reportPort;
        projectName = project + " " + projectVersion;
    }

    public static void setLogLevelFilter(Nelo2LogLevel level) {
        levelFilter = level;
    }

    public static void error(String errorCode, String message, String location) {
        if (Nelo2LogLevel.ERROR.ordinal() < levelFilter.ordinal()) return;
        String report = errorCode + " " + message + (location == null ? "" : " @" + location);
        Log.e("NELO2", projectName + " -> " + server + ": " + report);
    }
}
