/*
 * Draws the camera preview on a GLSurfaceView through a chain of GPUImage filters. As the camera's
 * preview callback, it also hands throttled raw frames to a capture callback during a timed
 * capture. onSurfaceCreated makes the external texture and SurfaceTexture the camera feeds, and
 * onSurfaceChanged sizes the passes and builds the filters. Each onDrawFrame runs at most one
 * queued render task, draws the frame, then runs at most one post-draw task such as a screenshot.
 * setFilter reaches the GL thread through renderQueue. Capture state is shared with the camera
 * callback through capturing and frameCount.
 */
package com.peldatia.bandpix.features.camera.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.peldatia.bandpix.features.base.BaseConstants;
import com.peldatia.bandpix.features.camera.capture.CameraHandler;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.filter2.BlurFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.SharpenFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.SingleFilterGroup;
import com.peldatia.bandpix.features.camera.filter.gl.CameraFrameRenderer;
import com.peldatia.bandpix.features.camera.filter.gl.CameraPreviewRenderer;
import com.peldatia.bandpix.features.camera.filter.gl.GlBuffers;
import com.peldatia.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.a.MediaVideoEncoder;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Live 프리뷰 상태에서 사진촬영이나 필터변경하는 화면의 렌더러
 */
public class LiveFilterRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {
    private static final String TAG = "LiveFilterRenderer";

    // 프레임 사이의 최소 간격(ms). 이보다 짧은 간격으로 들어온 프레임은 건너뛴다.
    public static final int FRAME_DELAY_MS = 70;

    // 5000ms 동안 70ms 간격으로 총 71장의 프레임을 캡쳐해야 한다.
    public static final int FRAME_COUNT = 5000 / FRAME_DELAY_MS;

    private GLSurfaceView glView;
    private CameraFrameRenderer inputPass;
    private CameraPreviewRenderer outputPass;
    private GPUImageFilter filter;
    private GPUImageFilter secondaryFilter;
    private BlurFilterGroup blurFilter;
    private CameraHandler handler;

    /**
     * These stay -1 until the first onSurfaceChanged stores the surface size; setFilter,
     * renderFrame and takeScreenshot all use them.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;

    /**
     * onDrawFrame takes only one task from each queue per frame, so several queued tasks are
     * spread over several frames. Tasks wait while surfaceTexture is still null.
     */
    private final BlockingQueue<Runnable> renderQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Runnable> postDrawQueue = new LinkedBlockingQueue<>();

    private FloatBuffer vertexBuffer = GlBuffers.createVertexBuffer();
    private FloatBuffer textureCoordBuffer = GlBuffers.createTextureCoordBuffer(0);

    private FilterType currentFilterType = FilterType.DEFAULT;
    private SingleFilterGroup singleFilterGroup = new SingleFilterGroup();
    private MediaVideoEncoder videoEncoder;
    private boolean blurEnabled = false;
    private boolean mirrorEnabled = false;
    private int textureId = 0;
    private SurfaceTexture surfaceTexture = null;
    private AtomicBoolean capturing = new AtomicBoolean();
    /**
     * This counts frames of the current capture, 1-based as passed to onFrameCaptured. Only
     * startCapturing with a countdown resets it.
     */
    private AtomicInteger frameCount = new AtomicInteger();
    private CaptureCallback captureCallback;
    private final float[] transformMatrix = new float[16];
    private final GPUImageFilterGroup chain = new GPUImageFilterGroup();
    // Reads the chain's last texture: the encoder pass and then the screen get the same one, with
    // the coordinates the chain gives its last pass.
    private final GPUImageFilter lastPass = new GPUImageFilter() {
        @Override
        public void onDraw(int texture, FloatBuffer cube, FloatBuffer coords) {
            if (null != videoEncoder) {
                singleFilterGroup.onDraw(texture, cube, coords);
            }
            outputPass.drawToScreen(texture, coords);
        }
    };

    public LiveFilterRenderer(GLSurfaceView glView, CameraHandler handler) {
        this.glView = glView;
        this.handler = handler;
    }

    /**
     * The swap runs as a render task on the GL thread: the old filter is destroyed if initialized,
     * and the new one is initialized and sized to the current preview. renderFrame then sees a
     * different instance and rebuilds the chain before drawing in that same frame.
     */
    public void setFilter(final FilterType filterType) {
        queueRenderTask(new Runnable() {
            @Override
            public void run() {
                if (null != filter && filter.isInitialized()) {
                    filter.destroy();
                }
                currentFilterType = filterType;
                filter = filterType.createFilter();
                filter.ifNeedInit();
                filter.onOutputSizeChanged(previewWidth, previewHeight);
            }
        });
    }

    /**
     * Pass order: camera texture to 2D, optional sharpen, selected filter, optional blur, encoder
     * copy, then screen. Sharpen runs only when the filter type supports intensity and mirror is
     * on. chain (rebuilt when the passes change) draws each pass into a framebuffer texture that
     * the next pass reads; its last pass, lastPass, hands the final texture to the encoder and the
     * screen.
     */
    private void renderFrame(int textureId, boolean mirrorEnabled,
                             boolean blurEnabled,
                             boolean intensitySupported) {
        // inputPass turns the external camera texture into an ordinary 2D texture the filters can
        // read. The parameters shadow the fields of the same names, which onDrawFrame reads once
        // per frame.
        int texture = inputPass.drawToTexture(textureId, transformMatrix);
        List<GPUImageFilter> passes = new ArrayList<>();

        if (intensitySupported && mirrorEnabled) {
            passes.add(secondaryFilter);
        }

        passes.add(filter);

        if (blurEnabled) {
            passes.add(blurFilter);
        }
        passes.add(lastPass);

        // List.equals compares element by element in order. Toggling mirror or blur, or a new
        // filter instance from setFilter or initFilters, forces a rebuild; otherwise the existing
        // chain is reused as is.
        if (!passes.equals(chain.getFilters())) {
            chain.getFilters().clear();
            chain.getFilters().addAll(passes);
            chain.updateMergedFilters();
            chain.ifNeedInit();
            chain.onOutputSizeChanged(previewWidth, previewHeight);
        }
        chain.onDraw(texture, vertexBuffer, textureCoordBuffer);
    }

    /**
     * Rebuilds every filter for the new surface size, destroying initialized ones first.
     * singleFilterGroup keeps its instance and is only run through ifNeedInit and
     * onOutputSizeChanged again.
     */
    private void initFilters(int width, int height) {
        if (null != filter && filter.isInitialized()) {
            filter.destroy();
        }
        filter = currentFilterType.createFilter();
        filter.ifNeedInit();
        filter.onOutputSizeChanged(width, height);

        if (null != secondaryFilter && secondaryFilter.isInitialized()) {
            secondaryFilter.destroy();
        }
        secondaryFilter = new SharpenFilterGroup();
        secondaryFilter.ifNeedInit();
        secondaryFilter.onOutputSizeChanged(width, height);

        if (null != blurFilter && blurFilter.isInitialized()) {
            blurFilter.destroy();
        }
        blurFilter = new BlurFilterGroup();
        blurFilter.ifNeedInit();
        blurFilter.onOutputSizeChanged(width, height);

        singleFilterGroup.ifNeedInit();
        singleFilterGroup.onOutputSizeChanged(width, height);
    }

    /**
     * The redraw request lets the task run even if no new camera image arrives. With a null
     * glView, the task waits for whatever draw comes next.
     */
    private void queueRenderTask(Runnable r) {
        renderQueue.add(r);
        if (null != glView) {
            glView.requestRender();
        }
    }

    private void queuePostDrawTask(Runnable r) {
        postDrawQueue.add(r);
        if (null != glView) {
            glView.requestRender();
        }
    }

    /**
     * Reads width × height RGBA pixels at 4 bytes each, so a 1080 × 1920 preview needs an
     * 8,294,400-byte direct buffer plus a bitmap of the same size. glReadPixels returns rows
     * bottom-up. Pre-scaling x by -1 and then rotating 180° nets a pure vertical flip, which puts
     * the top row first.
     */
    private Bitmap captureFrame(int dx, int dy, int width, int height) throws OutOfMemoryError {
        // this should only be called when an OpenGL context is available
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(dx, dy, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);

        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        matrix.preScale(-1, 1);
        Bitmap result = Bitmap.createBitmap(bitmap, dx, dy, width, height, matrix, false);
        bitmap.recycle();

        return result;
    }

    public void setCaptureCallback(CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    /**
     * The screenshot runs as a post-draw task, so glReadPixels sees the frame renderFrame has just
     * drawn. The callback is invoked on the GL thread, and OutOfMemoryError is wrapped because
     * onError accepts only Exception.
     */
    public void takeScreenshot(final BitmapCallback callback) {
        queuePostDrawTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = captureFrame(0, 0, previewWidth, previewHeight);
                    callback.onBitmapReady(bitmap);
                } catch (Exception e) {
                    callback.onError(e);
                } catch (OutOfMemoryError e) {
                    callback.onError(new RuntimeException(e));
                }
            }
        });
    }

    /**
     * 동영상 합성하기 위해 프레임 별 비트맵이 필요할 때 세팅.
     * 비트맵을 동영상 프레임에 합성하기 위해 encoder에 필터처리된 frame을 넘겨줘야 한다.
     * 이 때 SingleFilterGroup을 이용해서 (그외에는 사용하지 않도록..) encoder에 넘겨줄 수 있도록 처리한다
     */
    public synchronized void setVideoEncoder(MediaVideoEncoder videoEncoder, RectF region) {
        try {
            this.videoEncoder = videoEncoder;
            if (null != this.videoEncoder) {
                singleFilterGroup.getFilter().setEncoder(this.videoEncoder.getInputSurface(), this.videoEncoder, region);
            }
            if (null == region) {
                singleFilterGroup.getFilter().setCropRegion(new jp.co.cyberagent.android.gpuimage.a.EncoderInputFilter.CropRegion(0, 0, 1, 1));
            }
        } catch (RuntimeException e) {
            this.videoEncoder = null;
        }
    }

    /**
     * 프레임 캡쳐 시작
     */
    public void startCapturing(boolean useCountdown) {
        // A second start during a capture is ignored. Without a countdown frameCount is not reset,
        // so numbering continues from the earlier value.
        if (capturing.get()) {
            return;
        }
        if (null != captureCallback && useCountdown) {
            captureCallback.onCountdown(FRAME_COUNT);
            frameCount.set(0);
        }
        capturing.set(true);
    }

    /**
     * 프레임 캡쳐 중지
     */
    public void stopCapturing(boolean useProgress) {
        if (null != captureCallback && useProgress) {
            if (frameCount.get() > 0) {
                // A full run of 71 frames is reported as 5000 ms, although 71 × 70 = 4970.
                // Otherwise the time is frames × 70, e.g. 30 frames give 2100 ms; with no frames
                // nothing is reported.
                captureCallback.onProgress(frameCount.get(), (frameCount.get() == FRAME_COUNT) ? 5000L : frameCount.get() * FRAME_DELAY_MS);
            }
        }
        capturing.set(false);
    }

    public void setMirrorEnabled(boolean mirrorEnabled) {
        this.mirrorEnabled = mirrorEnabled;
    }

    /**
     * GL texture deletion and filter teardown need the GL context current, so this belongs on the
     * GL thread.
     */
    public void destroy() {
        GlBuffers.deleteTexture(textureId);
        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
        if (null != inputPass) {
            inputPass.destroy();
        }
        if (null != outputPass) {
            outputPass.destroy();
        }
        if (null != filter) {
            filter.destroy();
        }
        if (null != secondaryFilter) {
            secondaryFilter.destroy();
        }
        if (null != blurFilter) {
            blurFilter.destroy();
        }
        if (null != singleFilterGroup) {
            singleFilterGroup.destroy();
        }
    }

    public FilterType getFilter() {
        return currentFilterType;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until onSurfaceCreated has run, nothing is drawn and queued tasks stay queued.
        if (surfaceTexture == null) return;
        if (!renderQueue.isEmpty()) {
            renderQueue.poll().run();
        }

        // The matrix belongs to the image latched by the previous updateTexImage, which is the
        // image drawn below. The next camera image is latched only after drawing.
        surfaceTexture.getTransformMatrix(transformMatrix);

        renderFrame(textureId, mirrorEnabled, blurEnabled,
                currentFilterType.isIntensitySupported());

        if (!postDrawQueue.isEmpty()) {
            postDrawQueue.poll().run();
        }

        // Holding this lock keeps setVideoEncoder from swapping the encoder while the next image
        // is latched.
        synchronized (this) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) { }
        }
    }

    /**
     * Holds the wall-clock time of the last accepted preview frame. Starting at 0 lets the first
     * frame through.
     */
    long lastFrameTime = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!capturing.get()) {
            return;
        }

        // Drops frames that arrive under 70 ms after the last accepted one. With a 30 fps camera
        // (about 33 ms apart), roughly every third frame is kept.
        if (System.currentTimeMillis() - lastFrameTime < FRAME_DELAY_MS) {
            return;
        }

        LogUtil.logDebug(TAG, "delayed : " + (System.currentTimeMillis() - lastFrameTime) + "ms");

        lastFrameTime = System.currentTimeMillis();
        if (null != captureCallback) {
            // incrementAndGet gives the 1-based frame number, and the timing is that number × 70
            // ms regardless of real elapsed time, e.g. the third accepted frame is reported at 210
            // ms.
            captureCallback.onFrameCaptured(data, frameCount.incrementAndGet(), frameCount.get() * FRAME_DELAY_MS);
        }

        // Reaching FRAME_COUNT ends the capture here, without stopCapturing, and reports the full
        // 5000 ms.
        if (frameCount.get() >= FRAME_COUNT) {
            capturing.set(false);
            captureCallback.onProgress(frameCount.get(), 5000L);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        inputPass.onOutputSizeChanged(width, height);
        outputPass.onOutputSizeChanged(width, height);

        previewWidth = width;
        previewHeight = height;

        // initFilters runs after the size fields are stored, so filters built later by setFilter
        // get the same size.
        initFilters(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A recreated GL context gets a new external texture and SurfaceTexture, and the old
        // SurfaceTexture is released first. The new one is sent to handler with what = 0 and the
        // SurfaceTexture as obj.
        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
        textureId = GlBuffers.createExternalTexture();
        surfaceTexture = new SurfaceTexture(textureId);

        handler.sendMessage(handler.obtainMessage(0, surfaceTexture));

        inputPass = new CameraFrameRenderer();
        outputPass = new CameraPreviewRenderer();


        LogUtil.logDebug(TAG, TAG + " : SurfaceCreated");

        // Each new camera image asks the view for a redraw, so new preview frames lead to draws.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (null != glView) {
                    glView.requestRender();
                }
            }
        });

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        BaseConstants.DEFAULT_FLAGS = maxSize[0];
        Log.i(TAG, "Max texture size=" + BaseConstants.DEFAULT_FLAGS);
    }

    public void setBlurEffect(boolean enabled) {
        blurEnabled = enabled;
    }

    /**
     * The size is applied directly, not through renderQueue. blurFilter exists only after
     * onSurfaceChanged has run initFilters, and a later initFilters replaces it with a new
     * BlurFilterGroup.
     */
    public void setBlurSize(float blurSize) {
        blurFilter.setBlurSize(blurSize);
    }

    /**
     * onFrameCaptured receives raw preview bytes, the 1-based frame number and its nominal time in
     * ms. onCountdown receives FRAME_COUNT. onProgress receives the frame count and the elapsed
     * ms.
     */
    public interface CaptureCallback {
        public void onFrameCaptured(byte[] data, int n, long timing);
        public void onCountdown(int max);
        public void onProgress(int n, long timing);
    }

    public interface BitmapCallback {
        public void onError(Exception e);

        public void onBitmapReady(Bitmap bitmap);
    }
}
