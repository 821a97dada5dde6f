/*
 * Wraps one legacy android.hardware.Camera device: opening, closing and state callbacks run in
 * order on a single worker thread, while zoom, exposure, flash, focus, fps, size and GPS settings
 * are read from the device and written back through Parameters objects. Size selection starts from
 * getSupportedPictureSizes and getSupportedPreviewSizes, each sorted largest area first, narrows
 * previews with filterSizes, then picks a preview and a picture of matching ratio in chooseSizes.
 * The adapter also listens to the network and GPS location providers and writes each fix into the
 * camera's GPS parameters. In takePicture it stands in for the caller's JPEG callback. Parameter
 * methods need an open camera and otherwise return without effect, except startPreview, which
 * throws.
 */
package com.peldatia.bandpix.features.camera.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.camera.quality.PictureSizeMode;
import com.peldatia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.b.GlTextureUtils;

@SuppressWarnings("deprecation")
public class CameraAdapter implements Camera.PictureCallback, LocationListener {

    private static final String TAG = "CameraAdapter";
    /**
     * Upper bound, per side, for the picture sizes kept by getSupportedPictureSizes; it is read
     * once, when the class loads.
     */
    private static final int maxPictureDimension = GlTextureUtils.getMaxTextureSize();
    /**
     * Null whenever no device is open; isOpen and every parameter method test it, and close sets
     * it back to null after release.
     */
    protected Camera camera = null;
    protected LocationManager locationManager;
    /**
     * Most recent usable fix; applyGpsData also writes it, and stopLocationUpdates clears it.
     */
    protected Location lastLocation;
    /**
     * Id of the last successfully opened camera, starting at 0; openCurrentCamera reopens it, and
     * isBackFacing and isFrontFacing query its facing.
     */
    private int cameraId = 0;
    private int rotation;
    /**
     * With zero core threads, at most one thread and an unbounded queue, tasks run one at a time
     * in submission order on a single worker, which exits after 60 seconds idle. Opening, closing
     * and callback registration all go through it, so a close queued after an open always runs
     * after it.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private StateDispatcher stateDispatcher = new StateDispatcher();

    /**
     * Set by takePicture just before capture and called from onPictureTaken.
     */
    protected Camera.PictureCallback pictureCallback = null;

    /**
     * Reopens the last used cameraId on the worker thread, does nothing if a camera is already
     * open, and logs any RuntimeException.
     */
    public void openCurrentCamera(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!isOpen()) {
                    try {
                        openCamera(cameraId, context);
                    } catch (RuntimeException e) {
                        LogUtil.logDebug(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The facing constant is passed as the camera id; exceptions are dropped without logging.
     */
    public synchronized void openFrontCamera(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, context);
                } catch(RuntimeException e) {

                }
            }
        });
    }

    public synchronized void openBackCamera(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, context);
                } catch(RuntimeException e) {

                }
            }
        });
    }

    public synchronized void openCameraById(final Context context, final int id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openCamera(id, context);
                } catch(RuntimeException e) {

                }
            }
        });
    }

    /**
     * Runs on the worker thread and holds the adapter lock for the whole retry loop. If the same
     * id is already open, it only announces OPENED again. Otherwise it tries Camera.open up to
     * five times and sleeps 500 ms after each failure, so a device that stays busy costs about 2.5
     * seconds before giving up. A success records the id in preferences and notifies listeners.
     */
    private synchronized void openCamera(int cameraId, final Context context) {
        if(isOpen() && this.cameraId == cameraId) {
            stateDispatcher.dispatch(CameraState.OPENED);
            return;
        }
        int attempt = 0;
        while (attempt < 5) {
            attempt++;
            try {
                camera = Camera.open(cameraId);
                this.cameraId = cameraId;
                LogUtil.logDebug(TAG, "camera opened");
                AppPreferences appPreferences = new AppPreferences(context);
                appPreferences.getCameraPreferences().setCameraId(this.cameraId);
                stateDispatcher.dispatch(CameraState.OPENED);
                break;
            } catch (RuntimeException e) {
                LogUtil.logDebug(TAG, e.toString());
                SystemClock.sleep(500);
            }
        }
        // After five failures a dialog is posted to the main thread, but it is shown only when the
        // context is an Activity that is not finishing; other contexts get no feedback.
        if (!isOpen()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context == null || !(context instanceof Activity)) {
                        return;
                    }
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.camera_open_fail_msg))
                            .setPositiveButton(R.string.confirm, null)
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * Both lists arrive sorted by area, largest first, so get(0) means the largest remaining
     * entry. ORIGINAL uses the largest preview in landscape and the one nearest width x height
     * otherwise, then the largest picture with that preview's ratio. MEDIUM takes the nearest
     * preview and the nearest picture of the same ratio. Any other mode takes the largest of both.
     * The chosen pair is also stored on PictureSizeMode.ORIGINAL, whatever sizeMode was passed.
     */
    public Pair<Camera.Size, Camera.Size> chooseSizes(int width, int height, PictureSizeMode sizeMode, boolean isOrientationLandscape) {
        List<Camera.Size> pictures = getSupportedPictureSizes();
        List<Camera.Size> previews = filterSizes(getSupportedPreviewSizes(), pictures, width, height);

        Camera.Size previewSize;
        Camera.Size pictureSize;
        switch (sizeMode) {
            case ORIGINAL:
                previewSize = isOrientationLandscape ? previews.get(0) : closestSize(previews, width, height);
                pictureSize = filterByAspectRatio(previewSize, pictures).get(0);
                break;
            case MEDIUM:
                previewSize = closestSize(previews, width, height);
                pictureSize = closestSize(filterByAspectRatio(previewSize, pictures), width, height);
                break;
            default:
                previewSize = previews.get(0);
                pictureSize = filterByAspectRatio(previewSize, pictures).get(0);
        }
        PictureSizeMode.ORIGINAL.setSizes(previewSize, pictureSize);
        return Pair.create(previewSize, pictureSize);
    }

    /**
     * Removes, in place, each preview whose width/height differs from the view's height/width by
     * more than 0.45, or that has no picture size within 0.05 of its ratio. For a 1080x1920 view
     * the target is 1.778. If pictures of matching ratio exist, 1920x1080 (1.778) and 640x480
     * (1.333, off by 0.44) survive, while 352x288 (1.222, off by 0.56) is dropped. Returns null
     * when the camera is closed.
     */
    public List<Camera.Size> filterSizes(List<Camera.Size> previewSizeList, List<Camera.Size> pictureSizeList, int width, int height) {
        Camera.Size previewAsPictureSize = null;
        Camera.Parameters parameters = getParameters();
        if (camera == null || parameters == null) {
            return null;
        }

        double inputRatio = height / (double) width;

        Iterator<Camera.Size> iter = previewSizeList.iterator();
        while (iter.hasNext()) {
            Camera.Size size = iter.next();
            double outputRatio = size.width / (double) size.height;
            //check preview can be used as picture

            if(previewAsPictureSize == null) {
                for(Camera.Size cameraSize: pictureSizeList) {
                    if(Math.abs(outputRatio - (cameraSize.width / (double) cameraSize.height)) < 0.05) {
                        previewAsPictureSize = size;
                    }
                }
            }

            boolean removeSize = Math.abs(outputRatio - inputRatio) > 0.45;
            if (!removeSize) {
                boolean noPictureEqualPreviewRatio = true;
                for(Camera.Size pictureSize: pictureSizeList) {
                    double pictureResolutionRatio = pictureSize.width / (double) pictureSize.height;
                    if(Math.abs(outputRatio - pictureResolutionRatio) < 0.05) {
                        noPictureEqualPreviewRatio = false;
                        break;
                    }
                }
                removeSize = noPictureEqualPreviewRatio;
            }


            if (removeSize) {
                iter.remove();
            }
        }
        // If every preview was removed, the remembered size is put back; that size is null when no
        // preview matched any picture ratio.
        if(previewSizeList.size() == 0) {
            previewSizeList.add(previewAsPictureSize);
        }
        return previewSizeList;
    }

    /**
     * Removes, in place, every picture whose width/height is more than 0.05 from the preview's. It
     * walks backward so that removals don't shift entries still to be checked. Against a 1920x1080
     * preview (1.778), 4032x3024 (1.333) goes and 3840x2160 stays. Order is kept, so callers can
     * still take get(0) as the largest.
     */
    private List<Camera.Size> filterByAspectRatio(Camera.Size previewSize, List<Camera.Size> pictureSizes) {
        for (int i = pictureSizes.size() - 1; i >= 0; --i) {
            Camera.Size size = pictureSizes.get(i);
            double pictureAspectRatio = size.width / (double) size.height;
            double previewAspectRatio = previewSize.width / (double) previewSize.height;
            if (Math.abs(pictureAspectRatio - previewAspectRatio) > 0.05) {
                pictureSizes.remove(i);
            }
        }

        return pictureSizes;
    }

    /**
     * Picks the size with the smallest sum of width and height differences and keeps the earlier
     * entry on ties. For a 1080x1920 target, 1920x1080 scores 1680 and 1280x720 scores 1400, so
     * 1280x720 wins. Throws on an empty list.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        int delta = Integer.MAX_VALUE;
        Camera.Size bestSize = sizes.get(0);
        for (Camera.Size size : sizes) {
            int sizeDelta = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (sizeDelta < delta) {
                delta = sizeDelta;
                bestSize = size;
            }
        }

        return bestSize;
    }

    /**
     * Queued behind any pending open and locked so it cannot interleave with openCamera or
     * parameter changes. The preview is stopped and the preview callback cleared before release.
     * CLOSED is announced only if a camera was actually open.
     */
    public synchronized void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraAdapter.this) {
                    if(camera != null) {
                        stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;
                        LogUtil.logDebug(TAG, "camera closed");
                        stateDispatcher.dispatch(CameraState.CLOSED);
                    }
                }
            }
        });
    }

    /**
     * Called from StateDispatcher.dispatch on the thread that opened or closed the camera, which
     * for every open and close method here is the worker thread.
     */
    public static interface StateCallback {
        void onClosed();

        void onOpened();
    }

    /**
     * Registration is queued on the worker thread, so it is ordered with opens and closes; a
     * callback added before an open is queued hears that open's OPENED.
     */
    public void addStateCallback(final StateCallback callback) {
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                stateDispatcher.addListener(callback);
            }
        });
    }

    /**
     * Because removal is queued rather than immediate, a callback that removes itself inside
     * onOpened or onClosed does not change the set while dispatch is iterating over it.
     */
    public void removeStateCallback(final StateCallback callback) {
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                stateDispatcher.removeListener(callback);
            }
        });
    }

    /**
     * Raises zoom by step, clamped to getMaxZoom: at 28 of 30 with step 5 the result is 30. At or
     * above the maximum nothing is written.
     */
    public void zoomIn(int step) {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        int maxZoom = parameters.getMaxZoom();
        int zoom = parameters.getZoom();
        if (zoom >= maxZoom) {
            return;
        }

        parameters.setZoom(Math.min(maxZoom, zoom + step));
        if (camera != null) {
            camera.setParameters(parameters);
        }

    }

    /**
     * Lowers zoom by step but not below 0; at 0 nothing is written.
     */
    public void zoomOut(int step) {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        int zoom = parameters.getZoom();
        if (zoom <= 0) {
            return;
        }
        parameters.setZoom(Math.max(0, zoom - step));

        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    /**
     * Maps 0-100 linearly onto a span of |min| + |max| and subtracts half the span. With min -12
     * and max 12 the span is 24, so 0% gives -12, 50% gives 0 and 100% gives 12. In general the
     * output runs from -(span/2) to span - span/2, and 50% always gives 0.
     */
    public synchronized void setExposureCompensationPercent(int percent) {
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {

            int minEC = Math.abs(parameters.getMinExposureCompensation());
            int maxEC = Math.abs(parameters.getMaxExposureCompensation());
            int rangeEC = (int) ((((double) percent) / 100.0) * (minEC + maxEC));
            parameters.setExposureCompensation(rangeEC - (minEC + maxEC) / 2);

            if (camera != null) {
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * An unknown orientation (-1) is treated as 0. The value goes into Parameters.setRotation,
     * which accepts only 0, 90, 180 or 270, and is also kept in rotation. With no camera open it
     * returns 0 and writes nothing.
     */
    public synchronized int setDeviceRotation(int orientation) {
        int actualRotation = orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : orientation;
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return 0;
        }
        parameters.setRotation(actualRotation);
        camera.setParameters(parameters);
        this.rotation = actualRotation;
        return actualRotation;
    }

    /**
     * Runs the task after everything already queued for the camera worker.
     */
    public synchronized void postToCameraThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * May return null, because the platform reports null flash modes for a camera without flash;
     * an empty list means no camera is open.
     */
    public List<String> getSupportedFlashModes() {
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            return parameters.getSupportedFlashModes();
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Case-insensitive match against the supported modes; a null mode or a null list gives false.
     */
    public boolean isFlashModeSupported(String flashMode) {
        if (flashMode == null || getSupportedFlashModes() == null) {
            return false;
        } else {
            List<String> supportedFlashModes = getSupportedFlashModes();
            for (String supportedFlashMode : supportedFlashModes) {
                if (supportedFlashMode.equalsIgnoreCase(flashMode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks the most recent last known location and listens for updates from the network and GPS providers.
     */
    public void startLocationUpdates(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // When both providers are off, nothing is registered and no fix is applied.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            return;
        }
        if (locationManager != null) {
            // Returns without doing anything unless fine or coarse location permission is granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location networkLocation = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            // With two fixes, the one with the later getTime wins; otherwise whichever is non-null
            // is used, or null.
            if (gpsLocation != null && networkLocation != null) {
                lastLocation = gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation;
            } else {
                lastLocation = gpsLocation != null ? gpsLocation : networkLocation;
            }

            // Each provider is registered separately, for updates at most every 60 s or 10 m, so a
            // rejection or a missing provider on one still leaves the other running.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0f, this);
            } catch (SecurityException e) {
                LogUtil.logError(e, TAG, "Request to update location info by network has been rejected.");
            } catch (IllegalArgumentException e) {
                LogUtil.logError(e, TAG, "Network Provider does not exists.");
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0f, this);
            } catch (SecurityException e) {
                LogUtil.logError(e, TAG, "Request to update location info by gps has been rejected.");
            } catch (IllegalArgumentException e) {
                LogUtil.logError(e, TAG, "GPS Provider does not exists.");
            }
        }
        // Pushes the starting fix into the camera's GPS parameters before the first update
        // arrives; skipped when no fix exists.
        if (lastLocation != null) {
            applyGpsData(lastLocation);
        }
    }

    /**
     * Unregisters this listener and forgets the manager and the last fix, so the next start reads
     * fresh last-known locations. Without fine or coarse permission it returns and leaves the
     * registration in place.
     */
    public void stopLocationUpdates(Context context) {
        if (locationManager != null) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.removeUpdates(this);
                locationManager = null;
                lastLocation = null;
            } catch (Exception e) {
                LogUtil.logError(e, TAG, "Fail to remove location update listeners.");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix at exactly 0,0 latitude and longitude is dropped, and the previous fix stays.
        if (location.getLatitude() == 0.0d && location.getLongitude() == 0.0d) {
            return;
        }
        lastLocation = location;
        applyGpsData(lastLocation);
    }

    /**
     * Forwards the JPEG data to the callback passed to takePicture.
     */
    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        pictureCallback.onPictureTaken(data, camera);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, "onStatusChanged - " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "onProviderEnabled - " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "onProviderDisabled - " + provider);
    }

    /**
     * Writes the location into the camera's GPS parameters.
     */
    private synchronized void applyGpsData(Location location) {
        // lastLocation is updated before the checks, so a fix is remembered even when the camera
        // is closed or the model is LG-SU660 and nothing is written.
        lastLocation = location;
        if (location == null || camera == null || !CameraDeviceHelper.isNotLgSu660()) {
            return;
        }
        try {
            Camera.Parameters params = getParameters();
            if (getParameters() == null) {
                return;
            }

            // Clearing first drops the GPS fields of an earlier fix before the new ones are set.
            params.removeGpsData();
            params.setGpsProcessingMethod(location.getProvider());

            params.setGpsLatitude(location.getLatitude());
            params.setGpsLongitude(location.getLongitude());

            if (location.hasAltitude()) {
                params.setGpsAltitude(location.getAltitude());
            } else {
                // no altitude information, use 0
                params.setGpsAltitude(0);
            }
            if (location.getTime() != 0) {
                // Location.getTime() is UTC in milliseconds.
                // gps-timestamp is UTC in seconds.
                long utcTimeSeconds = location.getTime() / 1000;
                params.setGpsTimestamp(utcTimeSeconds);
            } else {
                // A zero fix time falls back to the current wall-clock time in seconds.
                params.setGpsTimestamp(System.currentTimeMillis() / 1000);
            }
            // Nothing reaches the device until setParameters; any exception in this block is
            // logged, and the camera keeps its previous GPS data.
            camera.setParameters(params);
        } catch (Exception e) {
            LogUtil.logError(e, TAG, "Fail to get GPS data");
        }
    }

    /**
     * Set Auto Focus
     */
    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        // With no camera open the callback is never called.
        if(camera == null) return;
        try {
            camera.autoFocus(callback);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Cancel AutoFocus
     */
    public synchronized void cancelAutoFocus() {
        if(camera == null) return;
        try {
            camera.cancelAutoFocus();
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Set Camera Flash Mode
     * flashMode 가 지원되는 데이터인지 검증하고 지원되면 camera.setParameters 실행
     */
    public synchronized void setFlashMode(String flashMode) {
        if(camera == null) return;
        if(!isFlashModeSupported(flashMode)) return;

        Camera.Parameters params = getParameters();
        if(params != null) {
            try {
                params.setFlashMode(flashMode);
                camera.setParameters(params);
            } catch(Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The size is not checked against the supported list before it is written to the device.
     */
    public synchronized void setPictureSize(int width, int height) {
        if(camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();
        if(parameters == null) {
            return;
        }

        parameters.setPictureSize(width, height);
        camera.setParameters(parameters);
    }

    public synchronized void setPreviewSize(int width, int height) {
        if(camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();
        if(parameters == null) {
            return;
        }

        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
    }


    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Takes the adapter lock, so a call made while openCamera is retrying blocks until the retries
     * end.
     */
    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Drops sizes with either side above maxPictureDimension, logs the rest, and returns a new
     * list sorted by pixel area, largest first. Equal areas keep their relative order because
     * Collections.sort is stable. Returns null when no camera is open.
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        Camera.Parameters parameters = getParameters();
        if (camera == null || parameters == null) {
            return null;
        }

        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        StringBuilder sb = new StringBuilder();
        int maxDimension = maxPictureDimension;
        Iterator<Camera.Size> it = sizes.iterator();
        while (it.hasNext()) {
            Camera.Size s = it.next();
            if (s.width > maxDimension || s.height > maxDimension) {
                it.remove();
            } else {
                sb.append(s.width).append('x').append(s.height).append(" ");
            }
        }

        LogUtil.logDebug(TAG, "Supported picture resolutions: " + sb);

        List<Camera.Size> packetSize = new ArrayList<>(sizes);
        Collections.sort(packetSize, new Comparator<Camera.Size>() {
            // Larger area sorts first, so -1 is returned when lhs has more pixels: 4000x3000
            // (12,000,000) goes ahead of 1920x1080 (2,073,600).
            private int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                int ls = lhs.height * lhs.width;
                int rs = rhs.height * rhs.width;
                if (rs < ls) {
                    return -1;
                } else if (rs > ls) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Camera.Size camera1, Camera.Size camera2) {
                return compareSizes(camera1, camera2);
            }
        });

        return packetSize;
    }

    /**
     * Same ordering as getSupportedPictureSizes but with no dimension limit; the returned copy can
     * be edited, and filterSizes removes entries from it.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        Camera.Parameters parameters = getParameters();
        if (camera == null || parameters == null) {
            return null;
        }

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        StringBuilder sb = new StringBuilder();

        Iterator<Camera.Size> it = sizes.iterator();
        while (it.hasNext()) {
            Camera.Size s = it.next();
            sb.append(s.width).append('x').append(s.height).append(" ");
        }

        LogUtil.logDebug(TAG, "Supported preview resolutions: " + sb);

        List<Camera.Size> packetSize = new ArrayList<>(sizes);
        Collections.sort(packetSize, new Comparator<Camera.Size>() {
            private int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                int ls = lhs.height * lhs.width;
                int rs = rhs.height * rhs.width;
                if (rs < ls) {
                    return -1;
                } else if (rs > ls) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Camera.Size camera1, Camera.Size camera2) {
                return compareSizes(camera1, camera2);
            }
        });

        return packetSize;
    }

    /**
     * Returns null when no camera is open or when the device call throws a RuntimeException.
     * Callers edit the result, and their changes take effect only once it is passed to
     * camera.setParameters.
     */
    private synchronized Camera.Parameters getParameters() {
        if (camera == null) {
            return null;
        }

        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (RuntimeException ex) {
        }

        return parameters;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Unlocks auto-exposure where supported and prefers continuous-picture focus, then plain auto;
     * if neither is offered, the focus mode stays as it is. Parameters are written back even when
     * nothing changed.
     */
    public void configureFocus() {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        if(parameters.isAutoExposureLockSupported())
            parameters.setAutoExposureLock(false);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        camera.setParameters(parameters);
    }

    /**
     * Ranges are in frames per second times 1000, so 50000 means 50 fps. In list order, a range
     * whose maximum is above 50000 replaces the current choice when that choice is below 50000 or
     * higher than it. A range at or below 50000 replaces only a lower choice. With maxima 15000,
     * 30000, 60000 and 120000 the result is 60000; with only 15000 and 30000 it is 30000.
     */
    public void setHighestFpsRange() {
        if(camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        int highRate = 0;
        int idx = -1;
        for (int i = 0; i < supportedPreviewFpsRanges.size(); i++) {
            int[] tmpRate = supportedPreviewFpsRanges.get(i);
            if (50000 < tmpRate[1]) {
                if (50000 > highRate || highRate > tmpRate[1]) {
                    highRate = tmpRate[1];
                    idx = i;
                }
            } else {
                if (highRate < tmpRate[1]) {
                    highRate = tmpRate[1];
                    idx = i;
                }
            }
        }

        // An empty range list leaves the fps range untouched, but the parameters are still
        // written.
        if (-1 != idx) {
            int[] tmpRate = supportedPreviewFpsRanges.get(idx);
            parameters.setPreviewFpsRange(tmpRate[0], tmpRate[1]);
        }
        camera.setParameters(parameters);
    }

    /**
     * Unlike the setters, this throws when no camera is open.
     */
    public synchronized void startPreview() {
        if(camera == null) {
            throw new RuntimeException("startPreview failed - not camera open");
        }

        camera.startPreview();
    }

    public synchronized void stopPreview() {
        if(camera == null) {
            return;
        }

        camera.stopPreview();
    }

    /**
     * A camera whose only flash mode is off counts as having no flash.
     */
    public boolean hasFlash() {
        if (getSupportedFlashModes() == null || getSupportedFlashModes().size() == 0) return false;
        else if (getSupportedFlashModes().size() == 1 && Camera.Parameters.FLASH_MODE_OFF.equals(getSupportedFlashModes().get(0)))
            return false;
        else return true;
    }

    /**
     * Reads the facing of cameraId, the last successfully opened id, which is 0 before any open;
     * it works even while no camera is open.
     */
    public boolean isBackFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Display orientation comes from the per-model table in CameraDeviceHelper, using the
     * front-camera value when the current id faces front.
     */
    public synchronized void updateDisplayOrientation() {
        if(camera == null) return;
        camera.setDisplayOrientation(CameraDeviceHelper.getDisplayRotation(isFrontFacing()));
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The caller's JPEG callback is stored and this adapter is passed in its place, so the JPEG
     * arrives through onPictureTaken. With no camera open nothing happens and no callback runs.
     */
    public synchronized void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback,
                                         Camera.PictureCallback postViewCallback, Camera.PictureCallback jpegCallback) {

        if(camera == null) return;

        pictureCallback = jpegCallback;
        camera.takePicture(shutterCallback, rawCallback, postViewCallback, this);
    }

    private enum CameraState {OPENED, CLOSED}


    /**
     * Holds the StateCallback set; dispatch calls each listener directly on the calling thread in
     * HashSet order, so listeners have no set order.
     */
    private class StateDispatcher {

        private Handler handler;
        private Set<StateCallback> listeners = new HashSet<>();

        public StateDispatcher() {
            handler = new Handler(Looper.getMainLooper());
        }

        public void dispatch(final CameraState state) {
            for (StateCallback callback : listeners) {
                switch (state) {
                    case OPENED:
                        callback.onOpened();
                        break;
                    case CLOSED:
                        callback.onClosed();
                        break;
                }
            }
        }

        /**
         * Called only from tasks on the worker thread, the same thread that runs dispatch.
         */
        public synchronized void addListener(StateCallback callback) {
            listeners.add(callback);
        }

        public synchronized void removeListener(StateCallback callback) {
            listeners.remove(callback);
        }
    }
}
