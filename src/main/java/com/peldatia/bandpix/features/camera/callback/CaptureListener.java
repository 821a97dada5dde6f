/*
 * Callback contract for capture events. onImageCaptured reports a captured image with its shot
 * sound, file path, thumbnail, orientation and photo count. onShotFinished reports the outcome as
 * a ShotResult, along with the file and thumbnail paths, MIME type, rotation, location and
 * duration.
 */
package com.peldatia.bandpix.features.camera.callback;

import android.graphics.Bitmap;
import android.location.Location;

import com.peldatia.bandpix.features.camera.capture.BaseCameraShotHelper;

public interface CaptureListener {
    void onImageCaptured(BaseCameraShotHelper.ShotSound sound, String path, Bitmap thumbnail, int orientation, int photoCount);
    void onShotFinished(ShotResult result, String path, String thumbPath, String mimeType, int rotation, Location location, long duration);

    enum ShotResult{
        SHOT_SUCCESS,
        SHOT_FAIL
    }
}
