package com.peldatia.bandpix.features.camera.filter.gl;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Last pass: draws a 2D texture onto the current (screen) surface. A null texture-coordinate
 * buffer draws the whole texture unrotated.
 */
public class CameraPreviewRenderer extends GPUImageFilter {
    private final FloatBuffer vertexBuffer = GlBuffers.createVertexBuffer();
    private final FloatBuffer textureCoordBuffer = GlBuffers.createTextureCoordBuffer(0);

    public void drawToScreen(int textureId, FloatBuffer textureCoords) {
        ifNeedInit();
        onDraw(textureId, vertexBuffer, textureCoords != null ? textureCoords : textureCoordBuffer);
    }
}
