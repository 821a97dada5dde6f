/*
 * Carries a plain form request with no file: the content type comes from a LogCategory name, and
 * the parameters are a copy of the caller's extra map.
 */
package com.peldatia.core.upload.body;

import com.peldatia.core.upload.model.LogCategory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormBody extends BaseUploadBody {
    private LogCategory fileType;

    private Map<String, Object> extraParams;

    public FormBody(LogCategory fileType, Map<String, Object> extraParams) {
        this.fileType = fileType;
        this.extraParams = extraParams;
    }

    /**
     * Has no rules to check; getParams still calls it first, like the file bodies do.
     */
    public void validate() throws Exception {
    }

    @Override
    public String getContentType() {
        return fileType.getName();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() throws Exception {
        validate();

        // LinkedHashMap keeps the caller's iteration order, and a null extra map yields an empty
        // map.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (extraParams != null) params.putAll(extraParams);
        return params;
    }

}
