/*
 * Stand-in for GLSurfaceView's GL thread, which needs EGL (devices only): it plays on the main
 * looper, with no EGL. Once the view is shown with a size (a device's surface) the renderer gets
 * onSurfaceCreated, onSurfaceChanged and a frame; queued events run (at once when queued on the
 * main thread, which a caller may block until they have run); requestRender draws a frame.
 */
package com.peldatia.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class MainLooperGLThread extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int width;
    private int height;
    private boolean created;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            int w = view.getWidth();
            int h = view.getHeight();
            if (view.isShown() && w > 0 && (w != width || h != height)) {
                width = w;
                height = h;
                main.post(() -> surfaceChanged(w, h));
            }
            return true;
        });
    }

    private void surfaceChanged(int w, int h) {
        if (!created) renderer.onSurfaceCreated(null, null);
        created = true;
        renderer.onSurfaceChanged(null, w, h);
        renderer.onDrawFrame(null);
    }

    /** Every view here draws only on request (RENDERMODE_WHEN_DIRTY). */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    @Implementation
    protected void requestRender() {
        main.post(() -> {
            if (created) renderer.onDrawFrame(null);
        });
    }
}
