/*
 * A GLSurfaceView that hosts a LiveFilterRenderer and drives the shared camera from CameraHolder.
 * Once the camera reports that it has opened, setupCamera picks preview and picture sizes for the
 * window size and aspect mode. It then connects the renderer's surface texture and frame callback,
 * starts the preview and requests a layout, so that onMeasure can enlarge the view to the
 * preview's aspect ratio. Most capture and filter calls are passed straight to the renderer, so
 * setRenderer must run before them. Touch listeners are gathered in a TouchDispatcher rather than
 * replacing each other.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.util.Pair;

import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.filter.LiveFilterRenderer;
import com.peldatia.bandpix.features.camera.quality.PictureSizeMode;
import com.peldatia.bandpix.util.TouchDispatcher;
import com.peldatia.util.GestureUtil;
import com.peldatia.util.LogUtil;

import jp.co.cyberagent.android.gpuimage.a.MediaVideoEncoder;

public class CameraPreview extends GLSurfaceView implements CameraAdapter.StateCallback {
    /**
     * Called at the end of each setupCamera, on the thread that ran it.
     */
    interface CameraSetupListener {
        void onCameraSetupComplete();
    }

    /**
     * Installed in init as the view's only real touch listener. Later setOnTouchListener calls add
     * to it.
     */
    private TouchDispatcher touchDispatcher = new TouchDispatcher();
    private LiveFilterRenderer renderer;
    private CameraAdapter cameraManager = CameraHolder.getInstance();
    private CameraSetupListener setupListener;

    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Rect surfaceRect = new Rect();
    /**
     * The display size in pixels, read once in init. It is the target size passed to chooseSizes.
     */
    private Rect windowRect;
    private PictureSizeMode aspectMode = PictureSizeMode.ORIGINAL;
    private boolean mirrored = false;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnTouchListener(touchDispatcher);
        cameraManager.addStateCallback(this);

        DisplayMetrics metrics = new DisplayMetrics();

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        windowRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Only stores the values; they take effect at the next setupCamera.
     */
    public void setSizeMode(PictureSizeMode aspectMode, boolean mirrored) {
        this.aspectMode = aspectMode;
        this.mirrored = mirrored;
    }

    /**
     * queueEvent runs the call on the GL rendering thread, not on the caller's thread.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder, final RectF region) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setVideoEncoder(encoder, region);
            }
        });
    }

    public void startCapturing(boolean useCountdown) {
        renderer.startCapturing(useCountdown);
    }

    public void stopCapturing(boolean useProgress) {
        renderer.stopCapturing(useProgress);
    }

    public void takeScreenshot(LiveFilterRenderer.BitmapCallback callback) {
        renderer.takeScreenshot(callback);
    }

    public void destroy() {
    }

    public FilterType getFilter() {
        return renderer.getFilter();
    }

    /**
     * Width and height are swapped, so a 1920x1080 camera size gives a Rect that is 1080 wide and
     * 1920 tall. This is valid only after setupCamera has set pictureSize.
     */
    public Rect getPictureSize() {
        return new Rect(0, 0, pictureSize.height, pictureSize.width);
    }

    public Rect getPreviewSize() {
        return new Rect(0, 0, previewSize.height, previewSize.width);
    }

    public Rect getSurfaceViewSize() {
        return new Rect(surfaceRect);
    }

    public Rect getWindowSize() {
        return new Rect(windowRect);
    }

    /**
     * Enlarges one side so the view covers the preview's aspect ratio, using the given sizes
     * whatever the spec mode. For a 1080x1920 view (ratio 1.777) and a 1280x960 preview (ratio
     * 1.333), the camera ratio is smaller, so the width becomes 1920 / 1.333, which is 1440. The
     * measured size is 1440x1920, and surfaceRect records it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (previewSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float cameraRatio = (float) previewSize.width / previewSize.height;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float viewRatio = (float) height / width;

        if (cameraRatio > viewRatio) {
            height = (int) (width * cameraRatio);
        } else if (cameraRatio < viewRatio) {
            width = (int) (height / cameraRatio);
        }

        surfaceRect.set(0, 0, width, height);

        setMeasuredDimension(width, height);
    }

    /**
     * Unregisters from the shared camera so state changes stop arriving while paused; onResume
     * registers again.
     */
    @Override
    public void onPause() {
        LogUtil.logDebug("previewFlow", "pause");

        super.onPause();
        cameraManager.removeStateCallback(CameraPreview.this);
    }

    @Override
    public void onResume() {
        LogUtil.logDebug("previewFlow", "resume");

        super.onResume();
        cameraManager.addStateCallback(this);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onClosed() {
        LogUtil.logDebug("previewFlow", "OnCameraClosed");
    }

    /**
     * Needs the renderer, because the camera is bound to the renderer's surface texture. Mirroring
     * is turned on for a front-facing camera.
     */
    @Override
    public void onOpened() {
        LogUtil.logDebug("previewFlow", "OnCameraOpened");

        setupCamera(renderer.getSurfaceTexture());
        renderer.setMirrorEnabled(cameraManager.isFrontFacing());
    }

    public void setBlurEffect(boolean isEnable) {
        renderer.setBlurEffect(isEnable);
    }

    public void setBlurSize(float size) {
        renderer.setBlurSize(size);
    }

    public void setCameraSetupListener(CameraSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    public void setFilter(FilterType filter) {
        renderer.setFilter(filter);
    }

    public void setGifRecordListener(LiveFilterRenderer.CaptureCallback recordListener) {
        renderer.setCaptureCallback(recordListener);
    }

    public void setOnSwipeListener(final GestureUtil.SwipeListener swipeListener) {
        setOnTouchListener(swipeListener);
    }

    /**
     * Adds to the dispatcher rather than replacing, so the swipe listener and any other listeners
     * all receive events.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchDispatcher.addListener(l);
    }

    /**
     * The cast means anything other than a LiveFilterRenderer throws a ClassCastException here.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        this.renderer = (LiveFilterRenderer) renderer;
    }

    /**
     * The order matters: the preview is stopped before the texture and parameters change, and
     * restarted only after the renderer is set as the frame callback. A failure to attach the
     * texture is only logged, and setup continues.
     */
    public void setupCamera(SurfaceTexture surfaceTexture) {
        LogUtil.logDebug("previewFlow", "setupCamera");

        // first is the preview size, second the picture size
        Pair sizes = cameraManager.chooseSizes(windowRect.width(), windowRect.height(), aspectMode, mirrored);
        previewSize = (Camera.Size) sizes.first;
        pictureSize = (Camera.Size) sizes.second;

        cameraManager.stopPreview();

        try {
            cameraManager.getCamera().setPreviewTexture(surfaceTexture);
        } catch (Exception e) {
            LogUtil.logDebug("previewFlow", "setPreviewTexture failed");
            e.printStackTrace();
        }

        cameraManager.setDeviceRotation(0);
        cameraManager.updateDisplayOrientation();
        cameraManager.configureFocus();

        cameraManager.setPictureSize(pictureSize.width, pictureSize.height);
        cameraManager.setPreviewSize(previewSize.width, previewSize.height);

        cameraManager.setHighestFpsRange();

        // The renderer receives each preview frame.
        cameraManager.getCamera().setPreviewCallback(renderer);
        cameraManager.startPreview();

        // Posted so the layout runs on the UI thread, where onMeasure picks up the new
        // previewSize.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

        LogUtil.logDebug("CameraPreview", "optimalPreviewSize : " + previewSize.width + "*" + previewSize.height
                + "\noptimalPictureSize : " + pictureSize.width + "*" + pictureSize.height
                + "\nwindowSize : " + windowRect.width() + "*" + windowRect.height());

        LogUtil.logDebug("previewFlow", "onCameraSetupComplete");

        if (setupListener != null) {
            setupListener.onCameraSetupComplete();
        }
    }
}
