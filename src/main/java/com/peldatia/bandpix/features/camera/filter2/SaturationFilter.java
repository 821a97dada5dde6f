package com.peldatia.bandpix.features.camera.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation pass with a fixed level given at construction (1.0 leaves colours unchanged).
 */
public class SaturationFilter extends GPUImageSaturationFilter {
    public SaturationFilter(float saturation) {
        super(saturation);
    }
}
