/*
 * Builds a one-pass group in which GPUImageLookupFilter maps each colour through the riddle
 * drawable, used as the lookup table.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class RiddleFilterGroup extends GPUImageFilterGroup {
    public RiddleFilterGroup(Context context) {
        super(createFilters(context));
    }

    static ArrayList<GPUImageFilter> createFilters(Context context) {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // The decode happens in the constructor's thread at build time, not on the GL thread, so
        // creating the group pays for loading the image.
        Bitmap bitmapTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.riddle);
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(bitmapTexture);
        filters.add(filter);
        return filters;
    }
}
