/*
 * Unchecked exception recording a result_code. ItemTypeAdapterFactory throws the one-argument
 * form; the two-argument form also sets getMessage().
 */
package com.peldatia.bandpix.data.remote;

/**
 * 응답의 result_code 가 성공(1)이 아닐 경우
 */
public class WrongResultException extends RuntimeException {
    private static final long serialVersionUID = -1501796242445208531L;
    private int mCode;

    public WrongResultException(int code) {
        mCode = code;
    }

    public WrongResultException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
