/*
 * Builds a two-pass separable blur whose strength rises with distance from the image centre. The
 * BlurFilters instance uses GPUImageFilter's default pass-through shaders and only holds the two
 * AspectBlurFilter passes, which the surrounding stack runs in list order. Each pass samples five
 * points along one axis. setBlurSize turns the blur size into a texel step from the current output
 * size, so the step is recomputed on every resize. The vignette and aspect values are kept in
 * fields and sent again once the program has finished initialising.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The adjust tool's blur: draws its input unchanged and owns two AspectBlurFilter passes
 * (horizontal, then vertical) that the stack runs right after it.
 */
public class BlurFilters extends GPUImageFilter {
    /**
     * Order matters: index 0 blurs horizontally and index 1 vertically. getBlurFilters returns
     * this list itself, so any change to it changes the passes.
     */
    private final List<AspectBlurFilter> blurFilters = new ArrayList<>();

    public BlurFilters(float blurSize) {
        blurFilters.add(new AspectBlurFilter(true, blurSize));
        blurFilters.add(new AspectBlurFilter(false, blurSize));
    }

    public List<AspectBlurFilter> getBlurFilters() {
        return blurFilters;
    }

    /**
     * One blur pass along one axis, blended with the sharp input by the distance from the centre:
     * no blur inside the start radius, full blur beyond the end radius. Distances are measured
     * with the x axis scaled by the aspect ratio so the clear area stays round.
     */
    public static class AspectBlurFilter extends GPUImageFilter {
        /**
         * Only one of the two offsets is nonzero in each pass, so the five taps line up along one
         * axis. With blurSize 2 and width 1000 the step is 0.002, and the outer taps sit about 6.6
         * pixels from the centre.
         */
        private static final String VERTEX_SHADER = "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 blurCoordinates[5];\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    blurCoordinates[0] = inputTextureCoordinate.xy;\n" +
                "    blurCoordinates[1] = inputTextureCoordinate.xy + step * 1.407333;\n" +
                "    blurCoordinates[2] = inputTextureCoordinate.xy - step * 1.407333;\n" +
                "    blurCoordinates[3] = inputTextureCoordinate.xy + step * 3.294215;\n" +
                "    blurCoordinates[4] = inputTextureCoordinate.xy - step * 3.294215;\n" +
                "}";
        /**
         * The five weights sum to 1.0 (0.204164 + 2 × 0.304005 + 2 × 0.093913), so a flat area
         * keeps its brightness. smoothstep gives 0 at or inside vignetteStart and 1 at or beyond
         * vignetteEnd, and the max keeps the two edges apart when the end is not above the start.
         * With the default values a corner lies 0.707 from the centre and gets about 37% blur.
         */
        private static final String FRAGMENT_SHADER = "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float vignetteStart;\n" +
                "uniform float vignetteEnd;\n" +
                "uniform float aspectRatio;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 blurCoordinates[5];\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 original = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 sum = texture2D(inputImageTexture, blurCoordinates[0]) * 0.204164;\n" +
                "    sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.304005;\n" +
                "    sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.304005;\n" +
                "    sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.093913;\n" +
                "    sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.093913;\n" +
                "    vec2 d = (textureCoordinate - vec2(0.5)) * vec2(aspectRatio, 1.0);\n" +
                "    float amount = smoothstep(vignetteStart, max(vignetteEnd, vignetteStart + 0.0001), length(d));\n" +
                "    gl_FragColor = vec4(mix(original.rgb, sum.rgb, amount), original.a);\n" +
                "}";

        /**
         * True for the pass along the width; it stays fixed for the filter's lifetime.
         */
        private final boolean horizontal;
        private float blurSize;
        /**
         * The defaults, and any later settings, are kept here so onInitialized can send them to
         * the program.
         */
        private float vignetteStart = 0.5f;
        private float vignetteEnd = 1.0f;
        /**
         * This value multiplies the x distance. With aspectRatio 2, a point at x 0.75 on the
         * middle row lies 0.5 from the centre, exactly at the default start, so it gets no blur.
         */
        private float aspectRatio = 1.0f;
        private int widthOffsetLocation;
        private int heightOffsetLocation;
        private int startLocation;
        private int endLocation;
        private int aspectRatioLocation;

        public AspectBlurFilter(boolean horizontal, float blurSize) {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
            this.horizontal = horizontal;
            this.blurSize = blurSize;
        }

        @Override
        public void onInit() {
            super.onInit();
            // Uniform locations exist only after super.onInit has linked the program.
            widthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
            heightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
            startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
            endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
            aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            setVignetteStart(vignetteStart);
            setVignetteEnd(vignetteEnd);
            setAspectRatio(aspectRatio);
            setBlurSize(blurSize);
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // The texel step depends on the output size, so it is recomputed for the new size.
            setBlurSize(blurSize);
        }

        public void setBlurSize(float blurSize) {
            this.blurSize = blurSize;
            // Until an output size is known, the blur size is only stored, which also avoids a
            // division by zero; onOutputSizeChanged applies it later.
            if (getOutputWidth() > 0 && getOutputHeight() > 0) {
                setFloat(widthOffsetLocation, horizontal ? blurSize / getOutputWidth() : 0.0f);
                // For example, a vertical pass with blurSize 3 and height 600 sets the width
                // offset to 0 and the height offset to 0.005.
                setFloat(heightOffsetLocation, horizontal ? 0.0f : blurSize / getOutputHeight());
            }
        }

        public void setVignetteStart(float vignetteStart) {
            this.vignetteStart = vignetteStart;
            setFloat(startLocation, vignetteStart);
        }

        public void setVignetteEnd(float vignetteEnd) {
            this.vignetteEnd = vignetteEnd;
            setFloat(endLocation, vignetteEnd);
        }

        public void setAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
            setFloat(aspectRatioLocation, aspectRatio);
        }
    }
}
