/*
 * Glide bitmap transformation that scales the source bitmap to the requested size and then applies
 * one camera filter to the scaled copy.
 */
package com.peldatia.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;

public class FilterTransformation extends BitmapTransformation {
    private FilterType filter;

    public FilterTransformation(Context context, FilterType filter) {
        super(context);
        this.filter = filter;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            // A null input passes through as null.
            return null;
        }
        // The scaled bitmap is created directly rather than taken from the pool.
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);

        return FilterProcessor.applyFilter(filter.createFilter(), scaled, true);
    }

    @Override
    public String getId() {
        // Using the filter's name as the id keeps Glide's cached results separate for each filter.
        return filter.name();
    }
}
