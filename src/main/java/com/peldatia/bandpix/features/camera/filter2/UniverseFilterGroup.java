/*
 * Recolours the image with a first lookup, reduces it to grey, and then colours it again with a
 * second lookup. Because the grey pass leaves equal red, green and blue, the final colour depends
 * only on each pixel's grey level.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class UniverseFilterGroup extends GPUImageFilterGroup {
    public UniverseFilterGroup() {
        // The list is built from resource ids alone and the context argument is not read, so null
        // is accepted.
        super(createFilters(null));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // Three passes in order: lookup, grayscale, then a second lookup.
        filters.add(new LookupFilter(R.raw.universe_first));

        filters.add(new GPUImageGrayscaleFilter());

        filters.add(new LookupFilter(R.raw.universe_second));

        return filters;
    }
}
