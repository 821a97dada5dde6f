package com.peldatia.util;

public class FileExtensionUtil {
    /** The part of the name after its last dot, or "" when it has none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
