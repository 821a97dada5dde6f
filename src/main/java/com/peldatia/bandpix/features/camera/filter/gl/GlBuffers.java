/*
 * Static helpers that build direct float buffers for a full-screen quad and create or delete GL
 * texture names. They keep no state, but the texture calls need a current GL context.
 */
package com.peldatia.bandpix.features.camera.filter.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Quad buffers and textures shared by the camera and video renderers.
 */
public class GlBuffers {
    /**
     * These are clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right.
     * Drawn as a triangle strip, the four vertices fill the viewport.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static FloatBuffer createVertexBuffer() {
        return toBuffer(CUBE);
    }

    /**
     * Texture coordinates of the full quad turned by the given rotation in degrees.
     */
    public static FloatBuffer createTextureCoordBuffer(int rotation) {
        // Both flip flags are false; rotation should be a value that Rotation.fromInt accepts,
        // such as 0, 90, 180 or 270.
        return toBuffer(TextureRotationUtil.getRotation(Rotation.fromInt(rotation), false, false));
    }

    /**
     * An external (OES) texture for a SurfaceTexture that the camera or the player fills.
     */
    public static int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // The external texture gets linear filtering and edge clamping, and it is still bound on
        // the external target when this method returns.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        // 0 is GL's reserved no-texture name, so it is skipped.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order. Eight floats take 32 bytes, and position 0 lets the reader start at the first
        // value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
