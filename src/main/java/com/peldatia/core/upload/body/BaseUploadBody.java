/*
 * Defines what every upload body provides: a content type, an optional file, and a parameter map
 * whose building may throw.
 */
package com.peldatia.core.upload.body;

import java.io.File;
import java.util.Map;

public abstract class BaseUploadBody {
    public abstract String getContentType();

    public abstract File getFile();

    public abstract Map<String, Object> getParams() throws Exception;

    /**
     * Formats a file for error messages; a null file prints as NULL instead of throwing.
     */
    protected String describeFile(File file) {
        if (file == null) return "NULL";
        else return "[Path : " + file.getAbsolutePath() + ", Exists : " + file.exists() + ", Length : " + file.length() + "]";
    }
}
