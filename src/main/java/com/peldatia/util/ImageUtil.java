/*
 * Static bitmap helpers built on BitmapFactory, Matrix and ExifInterface. Bounds-only decodes read
 * a file's size without loading pixels. decodeSampledBitmap uses that to choose a power-of-two
 * sample size, and decodeBitmapWithExif turns the decoded image upright using the rotation from
 * readExifRotation. Only saveJpeg recycles its input bitmap, and only on request.
 */
package com.peldatia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling, rotating and saving.
 */
public class ImageUtil {

    /** Width, height and EXIF rotation in degrees of the image file; zeros when unreadable. */
    public static int[] readImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, no bitmap is returned, only outWidth and outHeight; an
        // undecodable file leaves them at -1, which the max below turns into 0.
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), readExifRotation(path)};
    }

    public static ImageInfo getImageSize(String path) {
        // The EXIF rotation is dropped here, so a sideways-stored portrait reports its stored
        // width and height.
        int[] bounds = readImageBounds(path);
        return new ImageInfo(bounds[0], bounds[1]);
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least the requested size. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: a 4000x3000 file asked for 1000x700: 2000x1500 and 1000x750 pass, 500x375
        // fails, so inSampleSize ends at 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        // The second pass decodes real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes with the given sample size and turns the result upright per the file's EXIF orientation. */
    public static Bitmap decodeBitmapWithExif(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // The EXIF rotation is read separately after decoding and applied through rotateBitmap.
        return rotateBitmap(bitmap, readExifRotation(path));
    }

    /** Scales to fit within maxWidth x maxHeight, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
        // The smaller ratio makes the tighter side fit; for example, 4000x3000 into 1000x1000
        // gives min(0.25, 0.333) = 0.25, so 1000x750.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // Rounding can give 0 for a very thin image, so each side is kept at least 1 pixel.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0, returns the input itself rather than a new bitmap.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 degrees, the result's width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A camera preview frame (NV21/YUY2) to a bitmap, through JPEG. */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int format) {
        YuvImage yuvImage = new YuvImage(data, format, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressing the full frame to JPEG at quality 100 and decoding it again converts YUV to
        // RGB.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Writes the bitmap as JPEG; recycles it afterwards when asked. Returns whether it was written. */
    public static boolean saveJpeg(String path, Bitmap bitmap, int quality, boolean recycle) {
        FileOutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null) parent.mkdirs();
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.logError(e, "ImageUtil", "SAVE_JPEG_FAIL " + path);
            return false;
        } finally {
            // The finally block runs after compress returns, so the stream is closed and the
            // bitmap recycled on both success and failure.
            IoUtil.closeQuietly(out);
            if (recycle) bitmap.recycle();
        }
    }

    private static int readExifRotation(String path) {
        try {
            // A missing tag counts as normal; mirrored and other orientations fall to the default
            // and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF means no rotation, so the image stays as stored.
            return 0;
        }
    }
}
