package com.peldatia.core.upload.model;

/**
 * Request ContentType 타입을 정의 한다.
 *
 */
public enum ContentType {
    /**
     * getValue returns the bare MIME type; no charset or multipart boundary is added here.
     */
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded")
    , APPLICATION_OCTET_STREAM_TYPE("application/octet-stream")
    , APPLICATION_JSON_TYPE("application/json")
    , MULTIPART_FORM_DATA("multipart/form-data")
    , TEXT_PLAIN_TYPE("text/plain");

    /** ContentType 값 */
    private String value;

    ContentType(String value) {
        this.value = value;
    }

    /**
     * ContentType 값을 리턴한다.
     * @return ContentType 값
     */
    public String getValue() {
        return this.value;
    }
}
