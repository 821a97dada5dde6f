/*
 * Runs a shader pair read from two raw resources through FilterResHelper. It feeds the shader a
 * texel step equal to intensity divided by the output width and height, recomputed whenever the
 * output size changes.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.opengl.GLES20;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.util.FilterResHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MangaFilter extends GPUImageFilter {
    private int texelWidthLocation;
    private int texelHeightLocation;
    private float texelWidthValue;
    private float texelHeightValue;
    private boolean ignoreSizeChange = false;
    private float intensity = 1.0f;

    public MangaFilter(Context context) {
        super(FilterResHelper.readDecryptedString(context.getResources().openRawResource(R.raw.manga_vss)),
                FilterResHelper.readDecryptedString(context.getResources().openRawResource(R.raw.manga_fss)));
    }

    private void uploadTexelSize() {
        setFloat(texelWidthLocation, texelWidthValue);
        setFloat(texelHeightLocation, texelHeightValue);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // For example, intensity 1.0 at 1080 × 1920 gives steps of about 0.000926 and 0.000521,
        // and intensity 2.0 doubles both.
        this.texelWidthValue = intensity / getOutputWidth();
        this.texelHeightValue = intensity / getOutputHeight();
        uploadTexelSize();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // With ignoreSizeChange set, the step keeps its old values after a resize.
        if (ignoreSizeChange) {
            return;
        }
        setIntensity(intensity);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        this.texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
        // A zero width step means no size has been seen yet, so there is nothing to upload;
        // onOutputSizeChanged uploads the values later.
        if (texelWidthValue == 0.0f) {
            return;
        }
        uploadTexelSize();
    }
}
