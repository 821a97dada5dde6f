/*
 * File helpers: a depth-first delete, a whole-file read into one array, and a write that first
 * creates missing parent directories; streams are closed through IoUtil.closeQuietly, so close
 * failures never surface.
 */
package com.peldatia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** Deletes the file, or the directory with everything under it. */
    public static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable directory, so recursion stops
        // there and only the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // The children's results are ignored; if any child survives, the directory is not empty
        // and this delete returns false.
        return file.delete();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                // read may return fewer bytes than asked, so the loop resumes at the new offset
                // until the array is full; reaching end of stream first is an error.
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) throw new IOException("Unexpected end of " + file);
                offset += read;
            }
        } finally {
            IoUtil.closeQuietly(in);
        }
        return data;
    }

    public static void writeBytes(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the directories can't be made, the stream
        // constructor below throws.
        if (parent != null) parent.mkdirs();
        // With append true, bytes go after the existing content; with false, the file is truncated
        // first.
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
