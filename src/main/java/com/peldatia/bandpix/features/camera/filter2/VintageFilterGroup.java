package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.d_2;
import jp.co.cyberagent.android.gpuimage.n;

public class VintageFilterGroup extends GPUImageFilterGroup {
    /**
     * Shadowed by the constructor parameter; createFilters reads only the passed value, never this
     * field.
     */
    public static int defaultBlend = 1;


    public VintageFilterGroup(Context context, int defaultBlend) {
        super(createFilters(context, defaultBlend));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context, int defaultBlend) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new n(context.getResources().openRawResource(R.raw.new_bnw)));

        // One-pixel colour with alpha 168.
        Bitmap bitmapTexture = Bitmap.createBitmap(new int[]{Color.argb(168, 237, 193, 137)}, 1, 1, Bitmap.Config.ARGB_8888);
        filters.add(new d_2(bitmapTexture));

        // BlendFilter comes last, so its overlay goes onto the output of the two passes before it.
        filters.add(new BlendFilter(defaultBlend));

        return filters;
    }
}
