package com.peldatia.core.upload.model;

/**
 * 내부 상태 코드를 가지고 있는 예외처리
 *
 *
 */
public class CodedException extends RuntimeException {

    /** Exception Code */
    private int code;

    /**
     * 예외처리
     * @param code 예외코드
     * @param detailMessage 상세 예외메시지
     */
    public CodedException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * 상세 예외메시지
     * @return 예외메시지
     */
    @Override
    public String getMessage() {
        // Adds the code to every message, e.g. "File does not exist.[CODE : 55]"; a null detail
        // gives "null[CODE : 55]".
        return super.getMessage() + "[CODE : " + this.code + "]";
    }

    /**
     * 예외정보
     * @return 예외정보
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
