/*
 * Stand-in for the GPU's side of GPUImageRenderer (the GPU exists only on devices): it keeps the
 * picture handed in, for PassThroughPixelBuffer to read back unchanged (the filter is a pass-through).
 */
package com.peldatia.stubs;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImageRenderer.class)
public class PassThroughRenderer {
    Bitmap image;

    @Implementation
    protected void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    @Implementation
    protected void deleteImage() {
    }
}
