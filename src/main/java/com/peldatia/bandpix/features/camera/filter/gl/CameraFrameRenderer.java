/*
 * Renders one external-texture frame into an offscreen 2D texture on each call.
 * onOutputSizeChanged allocates a framebuffer and its colour texture at the output size.
 * drawToTexture binds that framebuffer, samples the external texture through the caller's
 * transform matrix and returns the texture name. onDestroy deletes both GL objects. All of these
 * calls need the thread that holds the GL context, and the framebuffer exists only after the first
 * onOutputSizeChanged.
 */
package com.peldatia.bandpix.features.camera.filter.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * First pass: draws the external (OES) camera or player texture, through its SurfaceTexture
 * transform, into a 2D texture of the output size, which the filters then read.
 */
public class CameraFrameRenderer extends GPUImageFilter {
    /**
     * The transform is applied to the texture coordinate in the vertex stage, so the fragment
     * stage receives coordinates that are already mapped.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";
    /**
     * The extension directive must come first, and the sampler must be samplerExternalOES, because
     * a plain sampler2D cannot read an external texture.
     */
    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final FloatBuffer vertexBuffer = GlBuffers.createVertexBuffer();
    /**
     * Rotation 0 leaves these coordinates unturned, so orientation comes only from the transform
     * matrix passed to drawToTexture.
     */
    private final FloatBuffer textureCoordBuffer = GlBuffers.createTextureCoordBuffer(0);
    /**
     * Holds the transform uniform's location, looked up in onInit once the program has been
     * linked.
     */
    private int transformLocation;
    private int[] frameBuffer;
    private int[] frameTexture;

    public CameraFrameRenderer() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformLocation = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The previous framebuffer and texture are deleted first, so a resize does not leave the
        // old pair allocated.
        releaseFrameBuffer();
        frameBuffer = new int[1];
        frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        // Passing null allocates width-by-height RGBA storage without uploading any pixels; the
        // draw fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        // Both bindings are cleared so that later texture and framebuffer calls by other passes do
        // not touch this pair by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Returns the 2D texture holding the frame; the screen framebuffer is bound again afterwards.
     */
    public int drawToTexture(int externalTextureId, float[] transformMatrix) {
        ifNeedInit();
        // frameBuffer is null until onOutputSizeChanged has run, so that call must come before the
        // first draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glUseProgram(getProgram());
        // The queued tasks run after glUseProgram, so any uniforms they set land in this program.
        runPendingOnDrawTasks();
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);
        vertexBuffer.position(0);
        // The buffers hold x,y pairs, hence two floats per vertex; each position is reset to 0
        // because GL reads from the buffer's current position.
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
        // Four vertices in strip order cover the quad as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture[0];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseFrameBuffer();
    }

    private void releaseFrameBuffer() {
        // The null check means a second call, or a call before any resize, does nothing.
        if (frameBuffer != null) {
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }
}
