package com.peldatia.core.upload.model;

/**
 * 현재 SDK 버전 코드를 정의한다.
 */
public enum SdkVersion implements Comparable<SdkVersion> {
    /**
     * Enums compare by declaration order, not by code, so a new version must be added last and
     * take the next code; V_1_1_0 is 12.
     */
    V_1_0_0(1   , 1, 0, 0)
    , V_1_0_1(2   , 1, 0, 1)
    , V_1_0_2(3   , 1, 0, 2)
    , V_1_0_3(4   , 1, 0, 3)
    , V_1_0_4(5   , 1, 0, 4)
    , V_1_0_5(6   , 1, 0, 5)
    , V_1_0_6(7   , 1, 0, 6)
    , V_1_0_7(8   , 1, 0, 7)
    , V_1_0_8(9   , 1, 0, 8)
    , V_1_0_9(10   , 1, 0, 9)
    , V_1_0_10(11   , 1, 0, 10)
    , V_1_1_0(12   , 1, 1, 0);

    /** 버전 코드 */
    private int code;
    /** 버전 - Major */
    private int major;
    /** 버전 - Minor */
    private int minor;
    /** 버전 - Patch */
    private int patch;

    SdkVersion(int code, int major, int minor, int patch) {
        this.code = code;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * 버전 코드에 해당하는 SdkVersion 리턴
     * @param code 버전 코드
     * @return 버전 코드에 해당하는 SdkVersion
     */
    public static final SdkVersion fromCode(int code) {
        // Unknown codes such as 0 or 13 throw IllegalArgumentException.
        for(SdkVersion version: SdkVersion.values()) {
            if(version.getCode() == code) {
                return version;
            }
        }
        throw new IllegalArgumentException(SdkVersion.class.getSimpleName() + "[Invalid Version Code : " + code + "]");
    }

    /**
     * 버전 이름 리턴
     * @return 버전 이름 (Major.Minor.Patch)
     */
    public final String getVersionName() {
        // Built from the triple, e.g. V_1_0_10 gives "1.0.10"; the patch is not zero-padded.
        return String.format("%d.%d.%d", major, minor, patch);
    }

    /**
     * 버전 코드 리턴
     * @return 버전 코드
     */
    public int getCode() {
        return this.code;
    }
}
