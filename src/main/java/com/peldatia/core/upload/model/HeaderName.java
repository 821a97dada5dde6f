package com.peldatia.core.upload.model;

/**
 * HTTP header names used by the request bodies and the request executor.
 */
public enum HeaderName {
    CONNECTION("Connection")
    , CONTENT_TYPE("Content-Type")
    , CONTENT_LENGTH("Content-Length")
    , CONTENT_DISPOSITION("Content-Disposition")
    , CONTENT_TRANSFER_ENCODING("Content-Transfer-Encoding");

    private String value;

    HeaderName(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
