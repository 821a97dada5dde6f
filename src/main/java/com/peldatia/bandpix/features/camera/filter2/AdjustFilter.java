package com.peldatia.bandpix.features.camera.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Levels pass after the manga lines: stretches 0.1..0.9 to 0..1 so the ink turns black and the
 * paper white.
 */
public class AdjustFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - 0.1) / 0.8, 0.0, 1.0), color.a);\n" +
            "}";

    public AdjustFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
