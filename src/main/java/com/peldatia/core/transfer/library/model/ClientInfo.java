/*
 * A mutable holder for a client's code, version and optional user id. getInfo joins code and
 * version with a slash, so code "app" and version "1.2" give "app/1.2".
 */
package com.peldatia.core.transfer.library.model;

public class ClientInfo {
    private String code;
    private String version;
    private String userId;

    public ClientInfo() {
    }

    public ClientInfo(String code, String version) {
        this.code = code;
        this.version = version;
        // The two-argument constructor leaves the user id empty; it is filled in later through
        // setUserId.
        this.userId = null;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Fields are formatted as they stand, so a null code or version prints as "null", as in
     * "null/1.2".
     */
    public String getInfo() {
        return String.format("%s/%s", code, version);
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return ClientInfo.class.getSimpleName() + "{" +
                "code=" + code +
                ", version=" + version +
                ", userId=" + userId +
                "}";
    }
}
