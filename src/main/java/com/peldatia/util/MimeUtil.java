/*
 * String helpers that test for any of several substrings and look up a MIME type from the
 * extension of a path.
 */
package com.peldatia.util;

import android.webkit.MimeTypeMap;

public class MimeUtil {
    public static final boolean containsAny(final String base, CharSequence... items){
        // A null or empty item list gives false. A null base with items throws
        // NullPointerException.
        if (items == null || items.length == 0) {
            return false;
        }

        for (CharSequence item : items) {
            if (base.contains(item)) {
                return true;
            }
        }

        return false;
    }

    public static String getMimeType(String path) {
        // A null path, or one with no dot, keeps this value and returns "unknown".
        String mimeType = "unknown";
        if (path != null) {
            int index = path.lastIndexOf('.');
            if (index != -1){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension is lowercased before the lookup, so "photo.JPG" is looked up as
                // "jpg".
                String extension = path.substring(index + 1).toLowerCase();
                mimeType = mime.getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    return "unknown";
                }
            }
        }
        return mimeType;
    }
}
