/*
 * Stand-in for GPUImage's PixelBuffer, the offscreen EGL surface that runs a renderer and reads the
 * picture back (EGL exists only on devices): the picture read back is the one handed to the renderer.
 */
package com.peldatia.stubs;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PixelBuffer.class)
public class PassThroughPixelBuffer {
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) {
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected Bitmap getBitmap() {
        PassThroughRenderer renderer = Shadow.extract(this.renderer);
        return renderer.image.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Implementation
    protected void destroy() {
    }
}
