/*
 * Stand-in for the stream helper of the NELO2 SDK (com.nhncorp.nelo2, not served by any
 * registry): closes a stream and ignores a null one or a failure to close.
 */
package com.nhncorp.nelo2.android.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is no longer used
        }
    }
}
