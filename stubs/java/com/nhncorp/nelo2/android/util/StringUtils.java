/*
 * Stand-in for the string helper of the NELO2 SDK (com.nhncorp.nelo2, not served by any
 * registry): only the check the app calls.
 */
package com.nhncorp.nelo2.android.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
