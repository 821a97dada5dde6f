/*
 * Glide calls transform with the decoded bitmap and the target size. It takes a square from
 * Glide's bitmap pool, or allocates one, and paints a circle filled through a shader that scales
 * and centres the source. getId gives Glide the key that tells this transformation apart.
 */
package com.peldatia.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Round profile picture: the image is centre-cropped to a square of the smaller output side and
 * cut to the circle inside it; outside the circle stays transparent.
 */
public class ProfileImageTransform extends BitmapTransformation {

    public ProfileImageTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // The pool gives null when it holds no bitmap of that size and config, so a new one is
        // made.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // The larger ratio makes the source cover the square; for example, 400x200 into 100 gives
        // scale 0.5, so 200x100, shifted by (-50, 0) to keep the middle.
        float scale = Math.max(size / (float) toTransform.getWidth(), size / (float) toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - toTransform.getWidth() * scale) / 2f, (size - toTransform.getHeight() * scale) / 2f);

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // A circle with radius half the side touches all four edges of the square.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        // One fixed id for all instances, since the output depends only on the input and the size.
        return "ProfileImageTransform";
    }
}
