/*
 * Contract for a camera component that starts and stops recording, sets the recording flag and
 * reports whether it is ready or busy.
 */
package com.peldatia.bandpix.features.camera.callback;

public interface CameraControl {
    void startRecording();

    void stopRecording();

    boolean isReady();

    boolean isBusy();

    void setRecording(boolean recording);
}
