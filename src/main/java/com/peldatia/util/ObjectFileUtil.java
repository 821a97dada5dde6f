/*
 * Saves one Serializable object to a file with Java serialization and reads it back. Every
 * exception is caught and printed: write then just returns, and read returns null.
 */
package com.peldatia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectFileUtil {

    public static final void write(File file, Serializable serializable) {
        ObjectOutputStream objectStream = null;
        FileOutputStream fileStream = null;
        try {
            fileStream = new FileOutputStream(file);
            objectStream = new ObjectOutputStream(fileStream);
            objectStream.writeObject(serializable);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed first. The file stream is closed as well, because the
            // ObjectOutputStream constructor can fail after the file has been opened.
            IoUtil.close(objectStream);
            IoUtil.closeQuietly(fileStream);
        }
    }

    public static <T> T read(File file) {
        ObjectInputStream objectStream = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
            objectStream = new ObjectInputStream(fileStream);
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller,
            // outside this catch.
            return (T) objectStream.readObject();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.close(objectStream);
            IoUtil.closeQuietly(fileStream);
        }
    }
}
