/*
 * Wraps a single LookupFilter, built from the raw greeting resource id, in a filter group, so this
 * look can be used wherever a group is expected and the image passes through that one filter.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GreetingFilterGroup extends GPUImageFilterGroup {
    public GreetingFilterGroup(Context context) {
        super(createFilters(context));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        filters.add(new LookupFilter(R.raw.greeting));

        return filters;
    }
}
