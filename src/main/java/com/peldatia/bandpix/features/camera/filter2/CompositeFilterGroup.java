/*
 * Chains two passes into one group: the image goes through MangaFilter first and then
 * AdjustFilter. MangaFilter is built from the application context, so no caller context is needed.
 */
package com.peldatia.bandpix.features.camera.filter2;

import com.peldatia.bandpix.BandPixApplication;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class CompositeFilterGroup extends GPUImageFilterGroup {
    public CompositeFilterGroup() {
        super(createFilters());
    }

    public static ArrayList<GPUImageFilter> createFilters() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // mangaFilter
        MangaFilter mangaFilter = new MangaFilter(BandPixApplication.getContext());
        filters.add(mangaFilter);
        // Added second, so it works on MangaFilter's output.
        AdjustFilter adjustFilter = new AdjustFilter();
        filters.add(adjustFilter);
        return filters;
    }
}
