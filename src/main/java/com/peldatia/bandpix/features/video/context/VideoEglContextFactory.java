/*
 * Creates the GL context that GLSurfaceView renders with, asking EGL for client version 2 and
 * sharing objects with no other context, and destroys it when the view asks.
 */
package com.peldatia.bandpix.features.video.context;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the OpenGL ES 2.0 context of the video preview surface and destroys it with the surface.
 */
public class VideoEglContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // The attribute list is key-value pairs ended by EGL_NONE; without the version pair EGL
        // makes an ES 1.x context.
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
