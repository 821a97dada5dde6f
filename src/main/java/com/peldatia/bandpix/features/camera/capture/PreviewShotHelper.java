/*
 * Captures a frame by asking CameraPreview for a screenshot of the rendered preview instead of
 * triggering the camera shutter. Both callbacks clear shooting before they report: success with
 * MUTE sound, or failure with DEFAULT sound and rotation 0.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.graphics.Bitmap;

import com.peldatia.bandpix.features.camera.filter.LiveFilterRenderer;
import com.peldatia.bandpix.features.camera.callback.CaptureListener;
import com.peldatia.bandpix.features.camera.view.CameraPreview;

public class PreviewShotHelper extends BaseCameraShotHelper {

    private CameraPreview mCameraPreview;

    public PreviewShotHelper(CameraPreview cameraPreview, CaptureListener listener) {
        super(listener);
        mCameraPreview = cameraPreview;
    }

    @Override
    protected synchronized void doShot(final String path, final ShotResultListener listener) {
        // Computed when the request is made, not when the bitmap arrives. Since getCaptureRotation
        // returns 0, only the swapped device rotation counts; for example, 90 becomes 270.
        final int rotation = getDisplayRotation();
        mCameraPreview.takeScreenshot(new LiveFilterRenderer.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap renderedBitmap) {
                shooting = false;
                // Reports the currentPath field, while the failure branch below reports the path
                // argument.
                listener.onShotResult(CaptureListener.ShotResult.SHOT_SUCCESS, ShotSound.MUTE, currentPath, renderedBitmap, rotation);
            }

            @Override
            public void onError(Exception e) {
                shooting = false;
                listener.onShotResult(CaptureListener.ShotResult.SHOT_FAIL, ShotSound.DEFAULT, path, null, 0);
            }
        });
    }

    @Override
    public int getCaptureRotation() {
        // Returning 0 makes getDisplayRotation depend only on RotationHolder.
        return 0;
    }
}
