/*
 * Runs one still capture at a time. startShot refuses to start while a shot is in progress, stores
 * the camera and path, and hands off to the subclass's doShot. The subclass reports back through a
 * ShotResultListener, and notifyShotResult then runs the CaptureListener callbacks on a worker
 * pool. The shooting flag is shared with subclasses: it is set here, and cleared by cancel or by
 * the subclass when it finishes. Rotations are the subclass's capture rotation plus a display
 * rotation taken from RotationHolder.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.graphics.Bitmap;
import android.os.Handler;

import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.device.RotationHolder;
import com.peldatia.bandpix.features.camera.callback.CaptureListener;
import com.peldatia.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseCameraShotHelper {

    /**
     * Set by subclasses when picture data arrives; DefaultCameraShotHelper writes it in its JPEG
     * callback.
     */
    protected long shotStartTime;
    /**
     * Starts as the CameraHolder instance and is replaced by the controller passed to each
     * startShot call.
     */
    protected CameraAdapter cameraController = CameraHolder.getInstance();
    protected String currentPath = null;
    protected CaptureListener listener = null;
    /**
     * Gates startShot. It is true from the moment a shot starts until cancel or the subclass
     * clears it.
     */
    protected boolean shooting = false;
    /**
     * Stays -1 until the first startShot stores getCaptureRotation() in it.
     */
    protected int startRotation = -1;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the helper, so posted
     * work runs on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Up to five threads on an unbounded queue, so listener callbacks run off the caller's thread
     * and successive results may be delivered concurrently.
     */
    protected ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public BaseCameraShotHelper(CaptureListener listener) {
        this.listener = listener;
        // Lets all five core threads exit after 60 idle seconds instead of staying alive.
        executor.allowCoreThreadTimeOut(true);
    }

    protected abstract int getCaptureRotation();

    /**
     * captureRotation and startTime are read on the reporting thread before the hand-off.
     * startTime is therefore the time of notification, not of the shutter. On success,
     * onImageCaptured runs first and then onShotFinished. On failure, only onShotFinished runs,
     * with nulls, rotation -1 and time 0.
     */
    private void notifyShotResult(final CaptureListener.ShotResult shotResult, final ShotSound sound, final String path, final Bitmap bitmap, final int rotation) {
        final int captureRotation = getCaptureRotation();
        final long startTime = System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    switch (shotResult) {
                        case SHOT_SUCCESS:
                            listener.onImageCaptured(sound, path, bitmap, captureRotation, rotation);
                            // Passes the currentPath field as it is when the task runs, not the
                            // path argument, and derives the folder name from it.
                            listener.onShotFinished(CaptureListener.ShotResult.SHOT_SUCCESS, currentPath, getParentFolderName(currentPath), "image/jpeg", rotation, cameraController.getLastLocation(), startTime);
                            break;
                        case SHOT_FAIL:
                            listener.onShotFinished(CaptureListener.ShotResult.SHOT_FAIL, null, null, null, -1, null, 0);
                            break;
                        default:
                            // Thrown on the executor thread, so startShot's caller never sees it.
                            throw new RuntimeException(getClass().getSimpleName() + " : unknown result type");
                    }
                }
            }
        });
    }

    /**
     * Returns the second-to-last path segment. For example, "/a/b/c.jpg" splits into ["", "a",
     * "b", "c.jpg"] and gives "b", while a path with no "/" returns itself.
     */
    protected final String getParentFolderName(String path) {
        String[] splits = path.split("/");
        if (splits.length < 2)
            return splits[0];
        return splits[splits.length - 2];
    }

    public final void startShot(CameraAdapter cameraController, String currentPath) {
        if (shooting) {
            LogUtil.logDebug(BaseCameraShotHelper.class.getSimpleName(), "shoot err : already shoot status...");
            return;
        }
        this.cameraController = cameraController;
        this.currentPath = currentPath;
        // Must come after cameraController is assigned, because subclasses compute the rotation
        // from the controller's facing.
        startRotation = getCaptureRotation();

        LogUtil.logDebug("CameraShootFlow", "shoot-start");
        // Set before doShot so that a second call made during the shot is refused by the check
        // above.
        shooting = true;

        doShot(currentPath, new ShotResultListener() {

            @Override
            public void onShotResult(CaptureListener.ShotResult shotResult, ShotSound sound, String path, Bitmap bitmap, int rotation) {
                LogUtil.logDebug("CameraShootFlow", "onShootResult");
                notifyShotResult(shotResult, sound, path, bitmap, rotation);
            }
        });
    }

    protected abstract void doShot(String currentPath, ShotResultListener listener);

    /**
     * Does nothing when no shot is running. Otherwise it closes the controller and frees the
     * helper for the next startShot.
     */
    public void cancel() {
        if (!shooting) {
            return;
        }
        if (cameraController != null) {
            cameraController.close();
        }
        shooting = false;
    }

    public boolean isShooting() {
        return shooting;
    }

    /**
     * Swaps 90 and 270 and leaves other values unchanged, then adds the capture rotation modulo
     * 360. For example, a device rotation of 90 becomes 270, and with a capture rotation of 90
     * that gives 360 % 360 = 0.
     */
    public int getDisplayRotation() {
        int rotation = RotationHolder.getRotation();
        if (rotation == 90) {
            rotation = 270;
        } else if (rotation == 270) {
            rotation = 90;
        }
        return (rotation + getCaptureRotation()) % 360;
    }

    public static interface ShotResultListener {
        /**
         * @param rotation   디스플레이 기준 회전값.
         */
        void onShotResult(CaptureListener.ShotResult shotResult, ShotSound sound, String path, Bitmap bitmap, int rotation);
    }

    /**
     * DefaultCameraShotHelper always reports DEFAULT, and PreviewShotHelper reports MUTE on
     * success.
     */
    public enum ShotSound {
        DEFAULT, MUTE
    }

}
