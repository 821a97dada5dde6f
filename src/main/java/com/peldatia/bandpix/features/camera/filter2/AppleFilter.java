/*
 * Builds a filter group holding one colour lookup pass whose table image is one of three
 * drawables, picked by an integer option at construction. The table bitmap is decoded on the
 * calling thread before the group exists.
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

public class AppleFilter extends GPUImageFilterGroup {
    public AppleFilter(Context context, int option) {
        super(buildFilters(context, option));
    }

    static ArrayList<GPUImageFilter> buildFilters(Context context, int option) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        // Option 0 picks apple01 and 1 picks apple02. Any other value, negative ones included,
        // falls through to apple03.
        if ( option == 0 ) {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.apple01);
            filter.setBitmap(image);
        }
        else if ( option == 1 ) {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.apple02);
            filter.setBitmap(image);
        }
        else {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.apple03);
            filter.setBitmap(image);
        }

        result.add(filter);
        return result;
    }
}
