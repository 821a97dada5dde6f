/*
 * Names the picture size choices, and lets each constant carry a preview and picture Camera.Size
 * pair that is assigned at runtime through setSizes.
 */
package com.peldatia.bandpix.features.camera.quality;

import android.hardware.Camera;

public enum PictureSizeMode {
    ORIGINAL,
    MEDIUM;

    /**
     * Enum constants are single shared instances, so a value set here is seen by every user of
     * that constant; it is null until setSizes runs.
     */
    private SizePair sizePair;

    public void setSizes(Camera.Size previewSize, Camera.Size pictureSize) {
        this.sizePair = new SizePair(previewSize, pictureSize);
    }

    private class SizePair {
        Camera.Size previewSize;
        Camera.Size pictureSize;

        public SizePair(Camera.Size previewSize, Camera.Size pictureSize) {
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
        }
    }

}
