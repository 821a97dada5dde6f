/*
 * Builds a filter group with one colour lookup pass whose table image is the fairy_tale drawable,
 * decoded at construction.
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

public class FairyTaleFilter extends GPUImageFilterGroup {
    public FairyTaleFilter(Context context) {
        super(buildFilters(context));
    }

    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        // Decoding happens synchronously while the group is built. The GPU upload of this bitmap
        // is queued by the lookup filter and runs on the GL thread.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.fairy_tale);
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(image);
        result.add(filter);
        return result;
    }
}
