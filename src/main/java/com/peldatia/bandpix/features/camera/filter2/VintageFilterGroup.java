/*
 * Runs three passes in order: a tone curve read from a raw curve file, a dissolve toward a flat
 * single-pixel colour, then a BlendFilter overlay chosen by the index given to the constructor.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class VintageFilterGroup extends GPUImageFilterGroup {
    /**
     * Index 1, the first overlay in BlendFilter.getBlendResource; inside this class the parameters
     * of the same name shadow it.
     */
    public static int defaultBlend = 1;


    public VintageFilterGroup(Context context, int defaultBlend) {
        super(createFilters(context, defaultBlend));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context, int defaultBlend) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        curve.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.new_bnw));
        filters.add(curve);

        // A 1x1 texture gives the same colour at every coordinate, so the dissolve mixes the whole
        // frame evenly toward this partly transparent colour.
        Bitmap bitmapTexture = Bitmap.createBitmap(new int[]{Color.argb(168, 237, 193, 137)}, 1, 1, Bitmap.Config.ARGB_8888);
        GPUImageDissolveBlendFilter blend = new GPUImageDissolveBlendFilter();
        blend.setBitmap(bitmapTexture);
        filters.add(blend);

        filters.add(new BlendFilter(defaultBlend));

        return filters;
    }
}
