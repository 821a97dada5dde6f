/*
 * Static helpers: a readable Android version label built from the SDK level, a device name from
 * manufacturer and model, a capped retry delay, and an exception's stack trace as text. None of
 * them keeps state.
 */
package com.peldatia.core.cache;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Util for device information
 */
public final class DeviceInfo {

    public static String getAndroidVersion() {
        final String version;
        final String codeName;

        // Levels 1 to 19 map to a fixed version and code name, so 19 gives Android[4.4:Kitkat].
        // Other levels fall to default, so level 30 gives Android[30:Other].
        switch (Build.VERSION.SDK_INT) {
            case 1:
                version = "1.0";
                codeName = "Base";
                break;

            case 2:
                version = "1.1";
                codeName = "Base";
                break;

            case 3:
                version = "1.5";
                codeName = "Cupcake";
                break;

            case 4:
                version = "1.6";
                codeName = "Donut";
                break;

            case 5:
                version = "2.0";
                codeName = "Eclair";
                break;

            case 6:
                version = "2.0.1";
                codeName = "Eclair";
                break;

            case 7:
                version = "2.1";
                codeName = "Eclair";
                break;

            case 8:
                version = "2.2";
                codeName = "Froyo";
                break;

            case 9:
                version = "2.3";
                codeName = "Gingerbread";
                break;

            case 10:
                version = "2.3.3";
                codeName = "Gingerbread";
                break;

            case 11:
                version = "3.0";
                codeName = "Honeycomb";
                break;

            case 12:
                version = "3.1";
                codeName = "Honeycomb";
                break;

            case 13:
                version = "3.2";
                codeName = "Honeycomb";
                break;

            case 14:
                version = "4.0";
                codeName = "IceCreamSandwich";
                break;

            case 15:
                version = "4.0.3";
                codeName = "IceCreamSandwich";
                break;

            case 16:
                version = "4.1";
                codeName = "JellyBean";
                break;

            case 17:
                version = "4.2";
                codeName = "JellyBean";
                break;

            case 18:
                version = "4.3";
                codeName = "JellyBean";
                break;

            case 19:
                version = "4.4";
                codeName = "Kitkat";
                break;

            // CUR_DEVELOPMENT is the level reported by unreleased platform builds, and it yields
            // Android[-:Development Build].
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                version = "-";
                codeName = "Development Build";
                break;
            default:
                version = String.valueOf(Build.VERSION.SDK_INT);
                codeName = "Other";
        }

        return String.format("Android[%s:%s]", version, codeName);
    }

    /**
     * Upper-cases only the first character, so abc becomes Abc. Null or empty input gives an empty
     * string, and a leading capital is kept as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static long getRetryDelayMillis(int retryTreadCount) {
        final long MAX_RETRY_WAITING_SECONDS = 10;
        // The wait in seconds grows as the square of the count and stops at 10. Counts 0, 1, 2, 3
        // and 4 give 0, 1000, 4000, 9000 and 10000 ms, and every larger count gives 10000.
        long secondsToRetry = (long)Math.pow(retryTreadCount, 2);
        if (secondsToRetry > MAX_RETRY_WAITING_SECONDS) {
            secondsToRetry = MAX_RETRY_WAITING_SECONDS;
        }
        return secondsToRetry * 1000;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer abc with model abc X1 gives Abc X1, and
        // with model X1 it also gives Abc X1, but with model Abc X1 it gives Abc Abc X1.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return String.format("%s %s", capitalize(manufacturer), model);
        }
    }

    public static String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the cause chain, so the returned text holds the full trace.
        e.printStackTrace(pw);
        return sw.toString();
    }
}
