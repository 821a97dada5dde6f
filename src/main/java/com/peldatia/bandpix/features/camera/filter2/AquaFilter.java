package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.i;

public class AquaFilter extends GPUImageFilterGroup {
    public AquaFilter(Context context) {
        super(buildFilters(context));
    }

    /**
     * Unlike the bitmap-based groups, this passes the context and a raw resource id straight to
     * `i`, with a flag.
     */
    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        result.add(new i(context, R.raw.aqua, true));
        return result;
    }
}
