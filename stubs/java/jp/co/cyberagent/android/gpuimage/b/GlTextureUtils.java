/*
 * Stand-in (stub): the extended GPUImage's additions to OpenGlUtils, which no registry serves:
 * the device's largest texture side, reading a raw resource into bytes, and uploading a raw
 * pixel buffer as a texture.
 */
package jp.co.cyberagent.android.gpuimage.b;

import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GlTextureUtils {
    /** GL ES 2.0 devices all take textures of this side; used when no GL context answers. */
    private static final int COMMON_MAX_TEXTURE_SIZE = 2048;

    public static int getMaxTextureSize() {
        int[] maxSize = new int[1];
        try {
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        } catch (Throwable e) {
            maxSize[0] = 0;
        }
        return maxSize[0] > 0 ? maxSize[0] : COMMON_MAX_TEXTURE_SIZE;
    }

    public static byte[] readBytes(InputStream in, boolean close) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        if (close) {
            in.close();
        }
        return out.toByteArray();
    }

    /** Uploads width x height pixels of the given GL format; reuses usedTexId unless it is -1. */
    public static int loadTexture(ByteBuffer pixels, int width, int height, int format, int usedTexId) {
        int[] textures = new int[]{usedTexId};
        if (usedTexId == -1) {
            GLES20.glGenTextures(1, textures, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        return textures[0];
    }
}
