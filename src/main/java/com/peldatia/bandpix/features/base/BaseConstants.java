/*
 * Holds one shared default flags value, public static and not final.
 */
package com.peldatia.bandpix.features.base;

public class BaseConstants {
    public static int DEFAULT_FLAGS = 4096;
}
