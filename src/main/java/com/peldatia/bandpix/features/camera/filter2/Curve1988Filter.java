/*
 * Builds a three-pass colour grade: a tone curve read from a raw resource, then a saturation pass,
 * then a multiply blend with a one-pixel colour image that treats every pixel the same way.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.peldatia.bandpix.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class Curve1988Filter extends GPUImageFilterGroup {
    public Curve1988Filter(Context context) {
        super(buildFilters(context));
    }

    /**
     * The order matters: curve first, then a 0.821875 saturation pass, then a multiply blend with a flat
     * colour image.
     */
    static ArrayList<GPUImageFilter> buildFilters(Context context) {
        ArrayList<GPUImageFilter> result = new ArrayList<>();

        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        curve.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.curve_1988));
        result.add(curve);

        SaturationFilter saturationFilter = new SaturationFilter(0.821875f);
        result.add(saturationFilter);

        int[] colors = new int[1];
        // Red is 231/255 ≈ 0.906, green 204/255 = 0.8 and blue 192/255 ≈ 0.753, at alpha 217/255 ≈
        // 0.851. The blend's colour factor is therefore smallest in blue and largest in red.
        colors[0] = Color.argb(217, 231, 204, 192);
        // A 1x1 bitmap samples to the same colour at every texture coordinate, so the blend is a
        // flat overlay whatever the output size.
        Bitmap image = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
        GPUImageMultiplyBlendFilter filter = new GPUImageMultiplyBlendFilter();
        filter.setBitmap(image);
        result.add(filter);
        return result;
    }
}
