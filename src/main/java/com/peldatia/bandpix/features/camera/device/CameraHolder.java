/*
 * Lazily creates and hands out one shared CameraAdapter; release drops it so that the next
 * getInstance builds a fresh one.
 */
package com.peldatia.bandpix.features.camera.device;

public class CameraHolder {

    private static CameraAdapter instance;

    public static synchronized CameraAdapter getInstance() {
        if(instance == null) {
            instance = new CameraAdapter();
        }

        return instance;
    }

    /**
     * Only clears the reference; an open camera is not closed here.
     */
    public static synchronized void release() {
        instance = null;
    }
}
