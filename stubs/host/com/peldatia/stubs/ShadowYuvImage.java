// Stands in for YuvImage.compressToJpeg's native encoder, which gives nothing on this host: NV21 to pixels, then Bitmap's JPEG.
package com.peldatia.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Reads the data as NV21 whatever getYuvFormat gives, and takes each row as exactly width bytes,
 * while Android's encoder also accepts YUY2 and follows the image's strides.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage yuv;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int w = yuv.getWidth(), h = yuv.getHeight();
        byte[] data = yuv.getYuvData();
        int[] pixels = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = w * h + i / w / 2 * w + (i % w & ~1); // V, then U, for each 2x2 block
            float y = data[i] & 255, v = (data[c] & 255) - 128, u = (data[c + 1] & 255) - 128;
            pixels[i] = 0xFF000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }
}
