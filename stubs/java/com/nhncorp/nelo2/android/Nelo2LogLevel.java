/*
 * Stand-in for the NELO2 log collector SDK's log levels (com.nhncorp.nelo2, not served).
 */
package com.nhncorp.nelo2.android;

public enum Nelo2LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
