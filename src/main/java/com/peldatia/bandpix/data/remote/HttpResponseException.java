/*
 * Holds an HTTP status code and, from the two-argument constructor, the response body text. The
 * one-argument form leaves getBody() returning null.
 */
package com.peldatia.bandpix.data.remote;

/**
 * 정상 응답(200)이 아닌 경우
 **/
public class HttpResponseException extends RuntimeException {
    private static final long serialVersionUID = -1501796242445208531L;
    private int mCode;
    private String mBody;

    public HttpResponseException(int code) {
        mCode = code;
    }

    public HttpResponseException(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public int getCode() {
        return mCode;
    }

}
