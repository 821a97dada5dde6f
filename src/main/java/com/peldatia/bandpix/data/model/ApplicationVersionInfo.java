/*
 * Immutable holder for the result of an application version check, which is filled once through
 * the constructor and then only read. It pairs a numeric code and message with the version string,
 * install location, memo and registration date. Two separate flags say whether an update is needed
 * and whether it is forced, and callers branch on them.
 */
package com.peldatia.bandpix.data.model;

import java.util.Date;

public class ApplicationVersionInfo {
    /**
     * Taken as given, with no range check, so any int the caller passes is kept.
     */
    private int code;
    private String message;
    private String version;
    private String installUrl;
    private String memo;
    private Date registerYmdt;
    /**
     * Kept apart from needUpdate, so both flags must be read; neither value is derived from the
     * other.
     */
    private boolean needForceUpdate;
    private boolean needUpdate;

    /**
     * Arguments are positional and the two booleans sit side by side, so a caller must pass
     * needForceUpdate before needUpdate.
     */
    public ApplicationVersionInfo(int code, String message, String version, String installUrl, String memo, Date registerYmdt, boolean needForceUpdate, boolean needUpdate) {
        this.code = code;
        this.message = message;
        this.version = version;
        this.installUrl = installUrl;
        this.memo = memo;
        this.registerYmdt = registerYmdt;
        this.needForceUpdate = needForceUpdate;
        this.needUpdate = needUpdate;
    }

    public int getCode() {
        return code;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getMemo() {
        return memo;
    }

    public String getMessage() {
        return message;
    }

    public Date getRegisterYmdt() {
        return registerYmdt;
    }

    public String getVersion() {
        return version;
    }

    public boolean isNeedForceUpdate() {
        return needForceUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Override
    public String toString() {
        // Lists every field, so a null string prints as the word null.
        return "ApplicationVersionInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", version='" + version + '\'' +
                ", installUrl='" + installUrl + '\'' +
                ", memo='" + memo + '\'' +
                ", registerYmdt=" + registerYmdt +
                ", needForceUpdate=" + needForceUpdate +
                ", needUpdate=" + needUpdate +
                '}';
    }
}
