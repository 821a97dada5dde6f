/*
 * Keeps a single process-wide rotation value, starting at 0, that any caller can set and read.
 */
package com.peldatia.bandpix.features.camera.device;

public class RotationHolder {
    private static int rotation;

    public static void setRotation(int rotation) {
        RotationHolder.rotation = rotation;
    }

    public static int getRotation() {
        return RotationHolder.rotation;
    }
}
