/*
 * Stand-in (stub): the extended GPUImage's filter that copies each rendered frame into a video
 * encoder's input surface, cropped to a region; no registry serves it. Here it draws like a
 * plain GPUImageFilter and keeps the encoder, surface and crop region it is given.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.graphics.RectF;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EncoderInputFilter extends GPUImageFilter {
    /** A crop in normalised coordinates: left, top, width, height. */
    public static class CropRegion {
        public final float x;
        public final float y;
        public final float width;
        public final float height;

        public CropRegion(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private Surface surface;
    private MediaVideoEncoder encoder;
    private CropRegion cropRegion = new CropRegion(0, 0, 1, 1);

    public void setEncoder(Surface surface, MediaVideoEncoder encoder, RectF region) {
        this.surface = surface;
        this.encoder = encoder;
        if (region != null) {
            setCropRegion(new CropRegion(region.left, region.top, region.width(), region.height()));
        }
    }

    public void setCropRegion(CropRegion cropRegion) {
        this.cropRegion = cropRegion;
    }
}
