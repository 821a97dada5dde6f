/*
 * Lists the camera's capture modes, and each constant is tied to a string resource id for its
 * label, read back through getLabelResId.
 */
package com.peldatia.bandpix.features.camera.quality;

import com.peldatia.bandpix.R;

public enum CameraMode {
    PICTURE(R.string.camera_mode_picture),
    VIDEO(R.string.camera_mode_video),
    GIF(R.string.camera_mode_gif);

    private int labelResId;

    CameraMode(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
