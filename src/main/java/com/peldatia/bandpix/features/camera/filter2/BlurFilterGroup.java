/*
 * Builds a five-pass blur in which each pass sums five weighted samples along one diagonal step
 * set by the output size. createBlurFilters makes passes for levels 0 to 4, and the group runs
 * them in list order with steps that shrink from first to last. Each pass recomputes its step
 * whenever the output size or blur size changes, and the group's setBlurSize pushes one size to
 * every pass.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class BlurFilterGroup extends GPUImageFilterGroup {
    public static class VariableBlurFilter extends GPUImageFilter {

        private int widthOffsetLocation;
        private int heightOffsetLocation;
        /**
         * Becomes true on the first output-size change; before that the offset setters only store
         * the value.
         */
        private boolean initialized = false;

        /**
         * 0 to 4 pick a divisor in onOutputSizeChanged; any other value takes the divisor used for
         * 4.
         */
        private int blurLevel = 0;
        private float blurSize = 1.0f;
        private float widthOffset;
        private float heightOffset;

        public VariableBlurFilter(int blurLevel, float blurSize) {
            // The vertex shader places samples at 0, ±1.407333 and ±3.294215 steps. The fragment
            // shader weights them so they add up to 1.0 (0.204164 + 2 × 0.304005 + 2 × 0.093913),
            // which keeps overall brightness. The output alpha is forced to 1.
            super(

                    " \n" +
                            "	attribute vec4 position; \n" +
                            "	attribute vec4 inputTextureCoordinate; \n" +
                            "	varying vec2 textureCoordinate; \n" +
                            " \n" +
                            "	uniform highp float texelWidthOffset; \n" +
                            "	uniform highp float texelHeightOffset; \n" +
                            "	varying vec2 blurCoordinates[5]; \n" +
                            " \n" +
                            "	void main() \n" +
                            "	{ \n" +
                            "		gl_Position = position;	\n"+
                            "		vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset); \n" +
                            "		textureCoordinate  = inputTextureCoordinate.xy; \n" +
                            " 		blurCoordinates[0] = inputTextureCoordinate.xy; \n" +
                            "		blurCoordinates[1] = inputTextureCoordinate.xy + singleStepOffset * 1.407333; \n" +
                            "		blurCoordinates[2] = inputTextureCoordinate.xy - singleStepOffset * 1.407333; \n" +
                            "		blurCoordinates[3] = inputTextureCoordinate.xy + singleStepOffset * 3.294215; \n" +
                            "		blurCoordinates[4] = inputTextureCoordinate.xy - singleStepOffset * 3.294215; \n" +
                            "	}"
                    ,
                    "	precision lowp float; \n" +
                            "	precision lowp int; \n" +
                            "	varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "	uniform sampler2D inputImageTexture;\n" +
                            "	varying vec2 blurCoordinates[5]; \n" +
                            " \n" +
                            "	void main() \n" +
                            "	{ \n" +
                            "		vec4 original = texture2D(inputImageTexture, textureCoordinate); \n" +
                            "		lowp vec4 sum = vec4(0.0); \n" +
                            "		sum += texture2D(inputImageTexture, blurCoordinates[0]) * 0.204164; \n" +
                            "		sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.304005; \n" +
                            "		sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.304005; \n" +
                            "		sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.093913; \n" +
                            "		sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.093913; \n" +
                            "		gl_FragColor = vec4(sum.xyz,  1.0); \n" +
                            "	} \n"
            );

            this.blurLevel = blurLevel;
            this.blurSize = blurSize;
        }

        public void setWidthOffset(float offset) {
            widthOffset = offset;
            if (initialized) {
                setFloat(widthOffsetLocation, widthOffset);
            }
        }

        public void setHeightOffset(float offset) {
            heightOffset = offset;
            if (initialized) {
                setFloat(heightOffsetLocation, heightOffset);
            }
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            float wOffset, hOffset;

            // each blur level divides the texel step by its own factor
            float factor;

            // With blurSize 5 on a 1080x1920 output, level 0 gives 5 / 1080 / 0.5 ≈ 0.00926 across
            // and 5 / 1920 / 0.5 ≈ 0.00521 down. Level 4 gives about 0.00356 and 0.00200, so lower
            // levels take wider steps.
            if (blurLevel == 0) {
                factor = 0.5f;
                wOffset = blurSize / width;
            } else if (blurLevel == 1) {
                factor = 0.7f;
                wOffset = blurSize / width;
            } else if (blurLevel == 2) {
                factor = 0.9f;
                wOffset = blurSize / width;
            } else if (blurLevel == 3) {
                factor = 1.1f;
                wOffset = blurSize / width;
            } else {
                factor = 1.3f;
                wOffset = blurSize / width;
            }
            wOffset /= factor;
            // Both offsets go into one step vector, so each pass samples along a diagonal, not a
            // single axis.
            hOffset = blurSize / height / factor;

            widthOffset = wOffset;
            heightOffset = hOffset;
            // Set before the setter calls so they push the new values to the shader instead of
            // only storing them.
            initialized = true;
            setWidthOffset(widthOffset);
            setHeightOffset(heightOffset);
        }

        @Override
        public void onInit() {
            // Read after super.onInit, which sets up the program that getProgram returns.
            super.onInit();
            widthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
            heightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        }

        public void setBlurSize(float blurSize) {
            this.blurSize = blurSize;
            // Reuses the last output size, so the new blur size applies without a resize event.
            onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        }
    }

    public BlurFilterGroup() {
        // Default blur size 5.0, in texels before the per-level divisor.
        super(createBlurFilters(5.0f));
    }

    public static ArrayList<GPUImageFilter> createBlurFilters(float blurSize) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        VariableBlurFilter filter;
        filter = new VariableBlurFilter(0, blurSize);
        filters.add(filter);
        filter = new VariableBlurFilter(1, blurSize);
        filters.add(filter);
        filter = new VariableBlurFilter(2, blurSize);
        filters.add(filter);
        filter = new VariableBlurFilter(3, blurSize);
        filters.add(filter);
        filter = new VariableBlurFilter(4, blurSize);
        filters.add(filter);
        return filters;
    }

    public void setBlurSize(float blurSize) {
        List<GPUImageFilter> filterList = getFilters();
        // Casts every entry, so the list must hold only VariableBlurFilter, as createBlurFilters
        // builds it.
        for(int i = 0; i < getFilters().size(); i++) {
            ((VariableBlurFilter) filterList.get(i)).setBlurSize(blurSize);
        }
    }
}
