/*
 * Each data type carries either a code or a name, and the other is left null.
 */
package com.peldatia.core.upload.model;

/**
 * SOS를 통해 수수해야할 데이터 타입
 *
 */
public enum SosDataType {
    SOS_VERSION_INFO_DATA(null, "ver"),
    GEOIPLOCATION_DATA(null,"gcd"),
    META_DATA("mdcd",null);

    private String dataCode;
    private String dataName;

    SosDataType(String dataCode, String dataName) {
        this.dataCode = dataCode;
        this.dataName = dataName;
    }

    /**
     * This is null for the two name-keyed entries; only META_DATA has a code.
     */
    public String getDataCode() {
        return dataCode;
    }

    public String getDataName() {
        return dataName;
    }
}
