/*
 * Mutable server settings that start from built-in defaults: a loopback IP, a country code, an
 * upload host and an expiry time. Callers overwrite these through setters. equals compares all
 * four values.
 */
package com.peldatia.core.transfer.library.model;

public class ServerSettings {
    private String ipAddr = "127.0.0.1";
    private String countryCode = "KR";
    private String udServer = "kr.upload-server.example";
    /**
     * 3600000 ms is 60 × 60 × 1000, which is one hour.
     */
    private long expiryTimeInMillis = 3600000L;

    public ServerSettings() {
    }

    public String getUdServer() {
        return udServer;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    @Override
    public boolean equals(Object obj) {
        // The null and identity checks come first, and the exact-class check guards the cast
        // below. Because it uses getClass rather than instanceof, a subclass instance never equals
        // a ServerSettings.
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (getClass() != obj.getClass())
            return false;

        ServerSettings other = (ServerSettings) obj;
        // The string comparisons are called on this object's fields, so those fields must be
        // non-null, as the defaults are. Two objects are equal only when all four values match,
        // including expiryTimeInMillis.
        if (ipAddr.equals(other.ipAddr) && countryCode.equals(other.countryCode)
                && udServer.equals(other.udServer) && expiryTimeInMillis == other.expiryTimeInMillis) {
            return true;
        }
        return false;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return ServerSettings.class.getSimpleName() + "{" +
                "ipAddr=" + ipAddr +
                ", countryCode=" + countryCode +
                ", udServer=" + udServer +
                ", expiryTimeInMillis=" + expiryTimeInMillis +
                "}";
    }
}
