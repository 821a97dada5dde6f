/*
 * Wraps a single shader pass in a filter group. The pass blurs the green channel with 21 weighted
 * samples and takes the high-pass difference. It sharpens that difference with four hard-light
 * rounds and blends the result back into the colour, weighted by brightness raised to a
 * level-dependent exponent. onInit sets level 2 and a step of 1.5 pixels, and each output size
 * change rescales that step into texture coordinates.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class SharpenFilterGroup extends GPUImageFilterGroup {
    public SharpenFilterGroup() {
        super(createFilters());
    }

    /**
     * Returns a new list on each call, so each group gets its own HighPassFilter instance.
     */
    static ArrayList<GPUImageFilter> createFilters() {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        result.add(new HighPassFilter());
        return result;
    }

    /**
     * This class is private and created only by createFilters, and in this class only onInit sets
     * its level and blur size.
     */
    private static class HighPassFilter extends GPUImageFilter {
        public static final String VERTEX_SHADER = "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
        /**
         * Weights are 20 for the centre, 1 for each of twelve outer taps and 2 for each of eight
         * inner taps, so 20 + 12 + 16 = 48 matches the divisor. The blurred green is subtracted
         * and 0.5 added, so flat areas give mid-grey. Each hard-light round pushes a value further
         * from 0.5: 0.6 becomes 0.68, 0.795, 0.916, then 0.986. Grey uses 0.299, 0.587 and 0.114
         * luma weights, and because max(smooth, original) is mixed in by alpha, bright pixels keep
         * the lighter of the two.
         */
        public static final String FRAGMENT_SHADER = "" +
                         "precision highp float;\n" +
                         "varying highp vec2 textureCoordinate;\n" +

                         "uniform sampler2D inputImageTexture;\n" +
                         "uniform vec2 singleStepOffset;\n" +
                         "uniform highp float params;\n" +

                         "void main(){\n" +
                         "    vec3 originalColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                         "    float sampleColor = originalColor.g * 20.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(0.0, -10.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(0.0, 10.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-10.0, 0.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(10.0, 0.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(5.0, -8.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(5.0, 8.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-5.0, 8.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-5.0, -8.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(8.0, -5.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(8.0, 5.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-8.0, 5.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-8.0, -5.0)).g;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(0.0, -6.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(0.0, 6.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(6.0, 0.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-6.0, 0.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-4.0, -4.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(-4.0, 4.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(4.0, -4.0)).g * 2.0;\n" +
                         "    sampleColor += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * vec2(4.0, 4.0)).g * 2.0;\n" +
                         "    sampleColor = sampleColor / 48.0;\n" +

                         "    float highPass = originalColor.g - sampleColor + 0.5;\n" +

                         "    float hardLightColor = highPass;\n" +
                         "    for (int i = 0; i < 4; ++i)\n" +
                         "    {\n" +
                         "        if (hardLightColor <= 0.5) {\n" +
                         "            hardLightColor = hardLightColor * hardLightColor * 2.0;\n" +
                         "        } else {\n" +
                         "            hardLightColor = 1.0 - (1.0 - hardLightColor) * (1.0 - hardLightColor) * 2.0;\n" +
                         "        }\n" +
                         "    }\n" +

                         "    float grayScale = (originalColor.r * 0.299 + originalColor.g * 0.587 + originalColor.b * 0.114);\n" +
                         "    float alpha = pow(grayScale, params);\n" +
                         "    vec3 smoothColor = originalColor + (originalColor-vec3(hardLightColor)) * alpha * 0.1;\n" +

                         "    gl_FragColor = vec4(mix(smoothColor.rgb, max(smoothColor, originalColor), alpha), 1.0);\n" +
                         "}";
        /**
         * Uniform location for the per-pixel step, read in onInit.
         */
        private int singleStepOffsetLocation;
        private int level;
        private int paramsLocation;
        /**
         * Step size in pixels, which onOutputSizeChanged divides by the width and height.
         */
        private float blurSize;

        public HighPassFilter() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        /**
         * Re-runs the size handler so the new step is uploaded at the current output size.
         */
        private void setBlurSize(final float size) {
            blurSize = size;
            onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // For example, 1.5 at width 1080 gives about 0.00139, so the outer taps at 10 steps
            // reach about 15 pixels from the centre.
            setFloatVec2(singleStepOffsetLocation, new float[]{blurSize/width, blurSize/height});
        }

        @Override
        public void onInit() {
            super.onInit();
            // Both locations must be read before setLevel and setBlurSize, which pass them to
            // setFloat and setFloatVec2.
            singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
            paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
            setLevel(2);
            setBlurSize(1.5f);
        }

        /**
         * Maps level to the exponent on grey: 1 gives 1.0, 2 gives 0.5 and 3 gives 0.33. A lower
         * exponent raises alpha, so grey 0.25 gives alpha 0.25 at level 1 but 0.5 at level 2. Any
         * other level leaves the uniform as it was.
         */
        public void setLevel(final int level) {
            this.level = level;
            switch (level) {
                case 1:
                    setFloat(paramsLocation, 1.0f);
                    break;
                case 2:
                    setFloat(paramsLocation, 0.5f);
                    break;
                case 3:
                    setFloat(paramsLocation, 0.33f);
                    break;
                default:
                    break;
            }
        }
    }
}
