/*
 * Names the HTTP status codes the upload flow tells apart: 200 success, 308 continue, and 406, 413
 * and 415 for file errors.
 */
package com.peldatia.core.upload.model;

/**
 * 응답 상태 정보
 *
 */
public enum ResponseStatus {
    SUCCESS                             (200)
    , CONTINUE                          (308)
    , FILE_VALIDATION_ERROR             (406)
    , FILE_SIZE_LIMIT_ERROR             (413)
    , FILE_THUMBNAIL_CREATION_ERROR     (415);

    /** HTTP Status Code */
    private int code;

    private ResponseStatus(int code) {
        this.code = code;
    }

    /** HTTP Status Code  */
    public int getCode() {
        // Returns the bare int.
        return this.code;
    }
}
