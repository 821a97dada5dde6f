/*
 * Takes a full picture through the camera controller. doShot posts the request to the handler
 * thread, and startShot there calls takePicture with logging callbacks plus a final callback that
 * decodes the JPEG bytes. That callback mirrors front-camera images through ImageUtil.flipBitmap
 * and reports success with the display rotation, or reports failure if no camera object was
 * passed. In every path, the preview is restarted 150 ms later on the handler, and shooting is
 * cleared about 150 ms after that on a separate thread.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;

import com.peldatia.bandpix.features.camera.device.CameraDeviceHelper;
import com.peldatia.bandpix.features.camera.callback.CaptureListener;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.LogUtil;

public class DefaultCameraShotHelper extends BaseCameraShotHelper implements Camera.ShutterCallback {

    protected boolean shutterMuted = false;

    public DefaultCameraShotHelper(CaptureListener listener) {
        super(listener);
        // Set once at construction from CameraDeviceHelper.isNotHtcDesire().
        shutterMuted = CameraDeviceHelper.isNotHtcDesire();
    }

    /**
     * Only logs; the raw bytes are ignored.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera) {
            LogUtil.logDebug(DefaultCameraShotHelper.class.getSimpleName(), "RawPictureCallback");
        }
    }

    /**
     * Only records shotStartTime; the data passed to it is not used.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            shotStartTime = System.currentTimeMillis();
        }
    }

    /**
     * A private overload that runs on the handler thread. It is separate from the inherited final
     * startShot(CameraAdapter, String).
     */
    private void startShot(final ShotResultListener listener, final String path) {
        try {
            cameraController.takePicture(// 샷터 이벤트 리스너
                    this,
                    // raw data 콜백
                    new RawPictureCallback(),
                    // jpeg data 콜백
                    new JpegPictureCallback(),
                    // bitmap 변환 콜백
                    new Camera.PictureCallback() {
                        public void onPictureTaken(byte[] jpegData, Camera camera) {
                            // reset view
                            scheduleRestartPreview();
                            LogUtil.logDebug("CameraShootFlow", "onPictureTaken-start");
                            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                            int displayRotation = getDisplayRotation();
                            if (cameraController.isFrontFacing()) {
                                bitmap = ImageUtil.flipBitmap(bitmap, true, false);
                            }
                            LogUtil.logDebug("DefaultCameraShotHelper", "CameraShotHelper#onPictureTaken");
                            // Reports failure with a null bitmap and rotation 0, even though the
                            // bytes were already decoded above.
                            if (camera == null) {
                                listener.onShotResult(CaptureListener.ShotResult.SHOT_FAIL, ShotSound.DEFAULT, path, null, 0);
                                return;
                            }
                            listener.onShotResult(CaptureListener.ShotResult.SHOT_SUCCESS, ShotSound.DEFAULT, path, bitmap, displayRotation);
                            LogUtil.logDebug("CameraShootFlow", "onPictureTaken-done");
                        }
                    }
            );
        } catch (Exception e) {
            // Covers only failures thrown synchronously by takePicture. Failures that happen later
            // inside the callbacks are not caught here.
            LogUtil.logError(e, DefaultCameraShotHelper.class.getSimpleName(), "shoot - takePicture err");
            scheduleRestartPreview();
            listener.onShotResult(CaptureListener.ShotResult.SHOT_FAIL, ShotSound.DEFAULT, path, null, 0);
            return;
        }
    }


    private void scheduleRestartPreview() {
        // Runs on the handler's thread after 150 ms.
        handler.postDelayed(() -> restartPreview(), 150);
    }

    private void restartPreview() {
        try {
            cameraController.startPreview();
        } catch (Exception e) {
            LogUtil.logError(e, DefaultCameraShotHelper.class.getSimpleName(), "restartPreview err");
        }
        // 약간의 시간을 더 기다린 후 리셋한다.
        new Thread(() -> resetShooting()).start();
    }

    private void resetShooting() {
        SystemClock.sleep(150);
        shooting = false;
    }

    @Override
    protected synchronized void doShot(final String path, final ShotResultListener listener) {
        scheduleShot(path, listener);
    }

    protected void scheduleShot(final String path, final ShotResultListener listener) {
        handler.post(() -> startShot(listener, path));
    }

    @Override
    public void onShutter() {
        LogUtil.logDebug(DefaultCameraShotHelper.class.getSimpleName(), "onShutter");
    }

    @Override
    public int getCaptureRotation() {
        // Depends on which way the camera faces, so it must be read after cameraController is set.
        return CameraDeviceHelper.getCameraRotation(cameraController.isFrontFacing());
    }

}
