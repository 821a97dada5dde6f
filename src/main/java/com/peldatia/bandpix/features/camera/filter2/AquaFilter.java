/*
 * Builds a filter group with a single colour lookup pass whose table image is decoded from a raw
 * resource at construction.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class AquaFilter extends GPUImageFilterGroup {
    public AquaFilter(Context context) {
        super(buildFilters(context));
    }

    /**
     * Unlike the bitmap-based groups, the table is decoded from a raw resource rather than a
     * drawable.
     */
    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        // The decoded bitmap goes to the lookup filter at once, and the library uploads it as a
        // texture later, on the GL thread.
        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.raw.aqua));
        result.add(filter);
        return result;
    }
}
