package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.h;

public class UniverseFilterGroup extends GPUImageFilterGroup {
    public UniverseFilterGroup() {
        // Null is passed because createFilters never reads the context.
        super(createFilters(null));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // Three passes in order: lookup, h, then a second lookup.
        filters.add(new LookupFilter(R.raw.universe_first));

        filters.add(new h());

        filters.add(new LookupFilter(R.raw.universe_second));

        return filters;
    }
}
