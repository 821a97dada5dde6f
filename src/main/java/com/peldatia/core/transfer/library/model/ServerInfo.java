/*
 * An immutable, serializable record of a server's name, country code and udServer host, set once
 * in the constructor and never changed.
 */
package com.peldatia.core.transfer.library.model;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization can write the whole object without any custom
 * handling.
 */
public class ServerInfo implements Serializable {
    private String name;
    private String countryCode;
    private String udServer;

    public ServerInfo(String name, String countryCode, String udServer) {
        this.name = name;
        this.countryCode = countryCode;
        this.udServer = udServer;
    }

    public String getUdServer() {
        return udServer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return ServerInfo.class.getSimpleName() + "{" +
                "name=" + name +
                ", countryCode=" + countryCode +
                ", udServer=" + udServer +
                "}";
    }
}
