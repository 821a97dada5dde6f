/*
 * Builds a filter group whose only pass is a plain GPUImageFilter, whose default shaders copy the
 * input image to the output unchanged.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class PassthroughFilter extends GPUImageFilterGroup {
    private static final String TAG = "PassthroughFilter";
    public PassthroughFilter(Context context) {
        super(buildFilters(context));
    }

    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        // A new instance is made on each call, so every group owns its own pass.
        GPUImageFilter filter = new GPUImageFilter();
        result.add(filter);
        return result;
    }
}
