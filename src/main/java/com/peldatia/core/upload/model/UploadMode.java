package com.peldatia.core.upload.model;

/**
 * 요청을 위한 업로드 정책을 정의 한다.
 *
 */
public enum UploadMode {
    /**
     * AUTO is code 0, the same number ParallelismMode uses for its AUTO.
     */
    AUTO            (0  , "AUTO")
    , NORMAL        (1  , "NORMAL")
    , CHUNK         (2  , "CHUNK");

    /** 코드 값 */
    private int code;

    /** 업로드 정책명 */
    private String name;

    UploadMode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 코드 값에 해당하는 업로드 정책 리턴
     * @param code 업로드 코드값
     * @return UploadMode  업로드 정책
     */
    public static final UploadMode fromCode(int code) {
        // An unknown code such as 3 throws IllegalArgumentException; there is no fallback to AUTO.
        for (UploadMode mode : UploadMode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        throw new IllegalArgumentException(UploadMode.class.getSimpleName() + "[Invalid Code : " + code + "]" );
    }

    /**
     * 업로드 코드값 리턴
     * @return 업로드 코드값
     */
    public int getCode() {
        return this.code;
    }
}
