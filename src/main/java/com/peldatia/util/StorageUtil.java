/*
 * Path-string front ends over File and FileUtil, plus a lookup of the public DCIM directory.
 */
package com.peldatia.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtil {
    public static File getDcimDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static boolean makeDirectories(String path) {
        File directory = new File(path);
        // An existing directory counts as success without a mkdirs call, which would return false
        // for it; a path held by a plain file returns false.
        return directory.isDirectory() || directory.mkdirs();
    }

    public static boolean deleteRecursively(String path) {
        return FileUtil.deleteRecursively(new File(path));
    }

    public static byte[] readFileBytes(String path) throws IOException {
        return FileUtil.readFileBytes(new File(path));
    }
}
