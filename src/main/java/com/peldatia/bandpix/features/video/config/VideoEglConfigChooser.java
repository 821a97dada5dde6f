/*
 * Supplies GLSurfaceView with an EGL config. It asks EGL for the first config with 8-bit red,
 * green, blue and alpha, no depth or stencil buffer, and ES 2.0 rendering, and it throws instead
 * of falling back when none matches.
 */
package com.peldatia.bandpix.features.video.config;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGBA 8888 config that can run OpenGL ES 2.0, for the video preview surface.
 */
public class VideoEglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Bit for ES 2.0 in the EGL_RENDERABLE_TYPE attribute below.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private static final int[] ATTRIBUTES = {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
    };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Only one slot is offered, so EGL writes at most one match; a false return and a zero
        // count both mean that no config fits.
        if (!egl.eglChooseConfig(display, ATTRIBUTES, configs, configs.length, numConfigs) || numConfigs[0] <= 0) {
            throw new IllegalArgumentException("no RGBA8888 OpenGL ES 2.0 config");
        }
        return configs[0];
    }
}
