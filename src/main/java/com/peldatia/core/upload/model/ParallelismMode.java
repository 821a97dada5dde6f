package com.peldatia.core.upload.model;

/**
 * 요청 처리 정책(순차 / 병렬)을 정의한다.
 *
 */
public enum ParallelismMode {
    /**
     * Codes mirror UploadMode, with 0 meaning AUTO in both, so a bare code does not say which enum
     * it belongs to.
     */
    AUTO           (0   , "AUTO")
    , SEQUENTIAL   (1   , "SEQUENTIAL")
    , PARALLEL     (2   , "PARALLEL");

    /** 요청 정책 코드 값 */
    private int code;

    /** 요청 정책 명 */
    private String name;

    ParallelismMode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 코드 값에 해당하는 요청 정책 리턴
     * @param code 요청 정책 코드 값
     * @return 요청 정책
     */
    public static final ParallelismMode fromCode(int code) {
        // An unknown code such as 3 throws IllegalArgumentException instead of falling back to
        // AUTO.
        for (ParallelismMode mode : ParallelismMode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        throw new IllegalArgumentException(ParallelismMode.class.getSimpleName() + "[Invalid Code : " + code + "]" );
    }

    /**
     * 요청 정책 코드 값 리턴
     * @return 요청 정책 코드 값
     */
    public int getCode() {
        return this.code;
    }
}
