/*
 * Builds a filter group with one colour lookup pass whose table image is the wildbird drawable,
 * decoded when the group is constructed.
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

public class WildBirdFilter extends GPUImageFilterGroup {
    public WildBirdFilter(Context context) {
        super(buildFilters(context));
    }

    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        // The drawable is decoded on the calling thread. The lookup filter holds the bitmap and
        // queues its texture upload for the GL thread.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.wildbird);
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(image);
        result.add(filter);
        return result;
    }
}
