/*
 * Glide bitmap transformation that scales the source to fit the output size inside a margin,
 * centres it, and paints a blurred rectangle of the shadow colour behind it, shifted down. getId
 * puts all three settings into the cache key, so instances with different settings don't share
 * cached results.
 */
package com.peldatia.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Fits the bitmap into the output size, leaving a margin of blurRadius px on each side, and draws
 * a blurred shadow of the given colour under it. The shadow is offset downwards by shadowOffset
 * px.
 */
public class ShadowBlurTransformation extends BitmapTransformation {
    private final int blurRadius;
    private final int shadowColor;
    private final int shadowOffset;

    public ShadowBlurTransformation(Context context, int blurRadius, int shadowColor, int shadowOffset) {
        super(context);
        this.blurRadius = blurRadius;
        this.shadowColor = shadowColor;
        this.shadowOffset = shadowOffset;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap of the output size is reused when one is available; a new one is
        // allocated only when the pool returns null.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        // The margin, which is also the blur radius, is blurRadius capped at a quarter of the
        // shorter output side. For a 200x100 output and blurRadius 30, it is min(30, 25) = 25.
        float margin = Math.min(blurRadius, Math.min(outWidth, outHeight) / 4f);
        // Uniform scale that fits the whole source in the space inside the margins. A 400x100
        // source in that output gives min(150/400, 50/100) = 0.375, so it is drawn at 150x37.5,
        // from left 25, top 31.25.
        float scale = Math.min((outWidth - 2 * margin) / toTransform.getWidth(), (outHeight - 2 * margin) / toTransform.getHeight());
        float width = toTransform.getWidth() * scale;
        float height = toTransform.getHeight() * scale;
        RectF dst = new RectF((outWidth - width) / 2, (outHeight - height) / 2, (outWidth + width) / 2, (outHeight + height) / 2);

        Canvas canvas = new Canvas(result);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        // BlurMaskFilter takes a positive radius, so a zero margin leaves the shadow a sharp
        // rectangle.
        if (margin > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
        }
        RectF shadow = new RectF(dst);
        shadow.offset(0, shadowOffset);
        canvas.drawRect(shadow, shadowPaint);
        // Drawn after the shadow so the image covers it; a null source rect scales the whole
        // bitmap into dst with filtering.
        canvas.drawBitmap(toTransform, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "ShadowBlurTransformation(" + blurRadius + "," + shadowColor + "," + shadowOffset + ")";
    }
}
