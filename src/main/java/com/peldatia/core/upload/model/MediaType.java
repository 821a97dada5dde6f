package com.peldatia.core.upload.model;

/**
 * 미디어 타입을 정의한다.
 *
 */
public enum MediaType {
    /**
     * fromCode maps numbers back to these constants, so each code must stay unique; declaration
     * order does not matter.
     */
    IMAGE	(0	, "image")
    , AUDIO	(1	, "audio")
    , VIDEO	(2	, "video")
    , FILE	(3	, "file")
    , EVIDEO(4, "evideo");

    /** Media Type 코드 값 */
    private int code;

    /** Media Type 명 */
    private String name;

    private MediaType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 코드값에 해당하는 MediaType 을 리턴한다.
     * @param code 코드 값
     * @return 코드에 해당하는 MediaType
     */
    public static final MediaType fromCode(int code) {
        // An unknown code such as 5 throws IllegalArgumentException rather than returning null.
        for (MediaType type : MediaType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        throw new IllegalArgumentException(MediaType.class.getSimpleName() + "[Invalid Code : " + code + "]");
    }

    /**
     * MediaType 코드 값을 리턴한다.
     * @return MediaType 코드 값
     */
	public int getCode() {
	    return this.code;
	}

    /**
     * MediaType 명을 리턴한다.
     * @return MediaType 명
     */
	public String getName() {
	    return this.name;
	}
}
