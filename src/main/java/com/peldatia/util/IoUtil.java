package com.peldatia.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {
    /** Closes a non-null closeable; a failure is printed. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes a non-null closeable, ignoring any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
