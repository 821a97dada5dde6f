/*
 * Draws player video through a chosen GPUImage filter on the GL view. onSurfaceCreated makes an
 * external texture, wraps it in a SurfaceTexture and a Surface that is handed to the player, and
 * resets the state flags. onSurfaceChanged sizes the renderers and rebuilds the filter; the first
 * time, it also asks the view to lay out again so that its measure pass can set matched. Each new
 * frame starts a worker that waits for the rendering flag, notifies listeners once and requests a
 * redraw. onDrawFrame latches the frame, runs one queued GL task, draws through the filter while
 * rendering is set, then runs one post-draw task.
 */
package com.peldatia.bandpix.features.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.View;

import com.peldatia.util.LogUtil;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.filter.gl.CameraFrameRenderer;
import com.peldatia.bandpix.features.camera.filter.gl.CameraPreviewRenderer;
import com.peldatia.bandpix.features.camera.filter.gl.GlBuffers;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.media.MediaType;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private static final String TAG = "VideoRenderer";

    /**
     * Tasks for the GL thread. onDrawFrame runs at most one per frame, and queueOnGlThread
     * requests a render for each task it adds.
     */
    private final BlockingQueue<Runnable> eventQueue = new LinkedBlockingQueue<Runnable>();
    private final BlockingQueue<Runnable> postDrawQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Copy-on-write, so the waiter thread can iterate while listeners are added or removed.
     */
    private List<VideoReadyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null while a waiter thread is polling; read and cleared under this renderer's lock.
     */
    private Thread frameWaiter = null;
    /**
     * Refreshed from the SurfaceTexture each frame and passed to cameraFrameRenderer along with
     * the texture.
     */
    private final float[] transformMatrix = new float[16];
    private SimpleExoPlayer player;

    private FloatBuffer vertexBuffer = GlBuffers.createVertexBuffer();
    private FloatBuffer texCoordBuffer = GlBuffers.createTextureCoordBuffer(0);
    private CameraFrameRenderer cameraFrameRenderer;
    private CameraPreviewRenderer cameraPreviewRenderer;
    private VideoGLSurfaceView mVideoView;
    private GPUImageFilter gpuFilter;
    private FilterType filterType = FilterType.DEFAULT;
    /**
     * -1 until onSurfaceChanged; the view compares these values with its measured size.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int textureId = 0;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private View mEmptyView = null;
    /**
     * awaitingFrame and listenersNotified are reset on each surface creation; listenersNotified
     * limits onFrameReady to one call per surface.
     */
    private boolean awaitingFrame = true;
    private boolean listenersNotified = false;
    /**
     * measured means the surface size has been reported; matched means the view measured to that
     * size; rendering is a copy of matched taken in onLayout, and it gates both drawing and the
     * frame waiter.
     */
    private boolean measured = false;
    private boolean matched = false;
    private boolean rendering = false;
    private boolean paused = false;

    public VideoRenderer(VideoGLSurfaceView view) {
        mVideoView = view;
    }

    private void drawFrame(final int oesTextureId) {
        int texId;
        // OES texture plus transform into a 2D texture, which the filter reads; each of its passes
        // draws into a framebuffer texture that the next reads, and its last pass draws onto the
        // screen. Needs onSurfaceCreated and onSurfaceChanged to have run, since those create the
        // renderers and the filter.
        texId = cameraFrameRenderer.drawToTexture(oesTextureId, transformMatrix);
        gpuFilter.onDraw(texId, vertexBuffer, texCoordBuffer);
    }

    /**
     * Runs on the UI thread via post, and redraws only when the visibility actually changes.
     */
    private void hideEmptyView() {
        if (mEmptyView.getVisibility() != View.INVISIBLE) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mVideoView.requestRender();
        }
    }

    public void addListener(VideoReadyListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(VideoReadyListener listener) {
        this.listeners.remove(listener);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    /**
     * GL objects are deleted later on the GL thread, while the SurfaceTexture, Surface and buffers
     * are released at once on the caller's thread; after that, onDrawFrame returns early. The
     * view's context must be an EditorActivity, or the cast below throws.
     */
    public void destroy() {

        mVideoView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (cameraFrameRenderer != null) {
                    cameraFrameRenderer.destroy();
                }
                if (cameraPreviewRenderer != null) {
                    cameraPreviewRenderer.destroy();
                }
                if (gpuFilter != null && gpuFilter.isInitialized()) {
                    gpuFilter.destroy();
                }
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

            }
        });

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }

        if (mVideoView.getVisibility() != View.INVISIBLE) {
            mVideoView.setVisibility(View.INVISIBLE);
        }
        View view = ((EditorActivity) mVideoView.getContext()).getLayerStack().getVideoLayer();
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }

    }

    public void queueOnGlThread(Runnable runnable) {
        eventQueue.add(runnable);
        if (mVideoView != null) {
            mVideoView.requestRender();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before onSurfaceCreated, after destroy(), or while paused.
        if (surfaceTexture == null || isPaused()) {
            return;
        }

        synchronized (this) {
            // In video edit mode the video layer is made visible. onDrawFrame runs on the GL
            // thread, so the change is posted to the UI thread. The context must be an Activity.
            Activity context = (Activity)mVideoView.getContext();
            if( context instanceof EditorActivity ) {
                EditorActivity editorActivity = (EditorActivity)context;
                if( editorActivity.getEditMode() == MediaType.VIDEO ) {
                    editorActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View view = editorActivity.getLayerStack().getVideoLayer();
                            if(view.getVisibility() != View.VISIBLE) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }

        if (surfaceTexture != null) {
            // Latches the newest decoded frame into the external texture; this needs the GL
            // context to be current, as it is here.
            surfaceTexture.updateTexImage();
        }

        awaitingFrame = false;

        // Only one queued task runs per frame; the rest wait for later frames.
        if (!eventQueue.isEmpty()) {
            Runnable r = eventQueue.poll();
            r.run();
        }

        if(surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
        if (!awaitingFrame) {
            // Until onLayout sets rendering, frames are latched but not drawn; the first drawn
            // frame hides the empty placeholder.
            if (rendering) {
                drawFrame(textureId);
                if (mEmptyView != null) {
                    mVideoView.post(() -> hideEmptyView());
                }
            }

        }

        if (!postDrawQueue.isEmpty()) {
            postDrawQueue.poll().run();
        }
    }

    @Override
    public synchronized void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Poll on a worker thread until rendering is allowed, then request a redraw; one poller
        // at a time covers every frame that arrives while it waits.
        if (frameWaiter != null) {
            return;
        }
        // The worker checks every 10 ms and loops until rendering becomes true; an interrupt is
        // printed and the wait goes on.
        frameWaiter = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10);
                        if (rendering) {
                            boolean notify;
                            synchronized (VideoRenderer.this) {
                                // Clearing this under the same lock as onFrameAvailable lets the
                                // next frame start a fresh waiter. Listeners hear onFrameReady
                                // only on the first pass after surface creation.
                                frameWaiter = null;
                                notify = !listenersNotified;
                                listenersNotified = true;
                            }
                            if (notify) {
                                for (VideoReadyListener listener : listeners) {
                                    listener.onFrameReady();
                                }
                            }
                            mVideoView.requestRender();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        frameWaiter.start();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // These renderers already exist, because GLSurfaceView calls onSurfaceCreated before
        // onSurfaceChanged for each new surface.
        cameraFrameRenderer.onOutputSizeChanged(width, height);
        cameraPreviewRenderer.onOutputSizeChanged(width, height);

        viewWidth = width;
        viewHeight = height;

        // The old filter is destroyed if it was initialized; then a new one of the current
        // filterType is built and sized to the surface.
        if (gpuFilter != null && gpuFilter.isInitialized()) {
            gpuFilter.destroy();
        } else if (gpuFilter != null) {
            gpuFilter = null;
        }
        gpuFilter = filterType.createFilter();
        gpuFilter.ifNeedInit();
        gpuFilter.onOutputSizeChanged(width, height);

        // On the first size after surface creation, a layout on the UI thread lets onMeasure
        // compare viewWidth and viewHeight with its own size. Example: measure gives 810x1440 and
        // the surface reports 810x1440, so matched becomes true and onLayout enables rendering.
        if (!measured) {
            measured = true;
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.requestLayout();
                }
            });

        }

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The placeholder may be absent; if it is found, it is shown until the first drawn frame
        // hides it.
        mEmptyView = ((Activity) mVideoView.getContext()).findViewById(R.id.empty_image);
        if (mEmptyView != null) {
            mEmptyView.post(new Runnable() {
                @Override
                public void run() {
                    if (mEmptyView.getVisibility() != View.VISIBLE) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);

        // The texture and surface are swapped under the lock, and the player gets the new Surface
        // before the old ones are released. setPlayer must already have run, because player is
        // used without a check.
        synchronized (this) {
            textureId = textures[0];
            SurfaceTexture oldSurfaceTexture = surfaceTexture;
            Surface oldSurface = surface;
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
            player.setVideoSurface(surface);
            if (oldSurface != null) {
                oldSurface.release();
            }
            if (oldSurfaceTexture != null) {
                oldSurfaceTexture.setOnFrameAvailableListener(null);
                oldSurfaceTexture.release();
            }
        }
        cameraFrameRenderer = new CameraFrameRenderer();
        cameraPreviewRenderer = new CameraPreviewRenderer();

        LogUtil.logDebug(TAG, "VideoEditRenderer : onSurfaceCreated");
        // Resetting these makes each new surface repeat the measure-and-match cycle and notify
        // listeners again.
        measured = false;
        matched = false;
        rendering = false;
        listenersNotified = false;
        awaitingFrame = true;

    }

    /**
     * Runs on the GL thread through the event queue. The stored type is also used by later
     * onSurfaceChanged rebuilds. The size is the last surface size, or -1 before the first one.
     */
    public void setFilter(final FilterType filterType) {

        queueOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (gpuFilter != null && gpuFilter.isInitialized()) {
                    gpuFilter.destroy();
                }

                VideoRenderer.this.filterType = filterType;
                gpuFilter = filterType.createFilter();
                gpuFilter.ifNeedInit();
                gpuFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public boolean isMeasured() {
        return measured;
    }

    public boolean isMatched() {
        return matched;
    }

    /**
     * Called on the waiter thread, not on the UI thread.
     */
    public interface VideoReadyListener {
        void onFrameReady();
    }

}
