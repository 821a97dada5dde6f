package com.peldatia.util;

public class ObjectUtil {
    /** The first argument that is not null, or null. */
    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) return value;
        }
        return null;
    }

    /** Whether value equals one of candidates. */
    public static <T> boolean equalsAny(T value, T[] candidates) {
        for (T candidate : candidates) {
            if (value == null ? candidate == null : value.equals(candidate)) return true;
        }
        return false;
    }
}
