/*
 * Helpers for captured images. One maps a rectangle through a reverse rotation into a bitmap's
 * coordinates; the others write GPS and orientation Exif tags into an image file on disk. The Exif
 * writers open the file at the path, set tags and save in place. Failures are logged and not
 * rethrown: IOException for GPS and any Exception for orientation. The caller therefore gets no
 * sign that a write did not happen.
 */
package com.peldatia.bandpix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.media.ExifInterface;

import com.peldatia.bandpix.features.camera.device.CameraDeviceHelper;
import com.peldatia.util.LogUtil;

import java.io.IOException;

/**
 * Handles rect rotation and Exif change.
 */
public class ImageHelper {

    /**
     * Example: a rotation of 90 turns rect (10,20,30,40) into the bounding box (20,-30,40,-10),
     * because x' = y and y' = -x. The top is negative, so with a bitmap height of 1000 it is
     * shifted to (20,970,40,990).
     */
    public static Rect rotateRect(Rect rect, int rotationDegree, Bitmap bitmapToPrint) {
        Matrix matrix = new Matrix();

        // Rotate back by the given degree, then shift the result into the bitmap's bounds.
        matrix.setRotate(-rotationDegree);
        RectF oriRect = new RectF(rect);
        RectF textRect = new RectF();
        matrix.mapRect(textRect, oriRect);
        // Only one full width or height is added, and only when the edge went negative; a
        // rectangle that stays non-negative is not moved.
        float offsetX = textRect.left < 0 ? bitmapToPrint.getWidth() : 0;
        float offsetY = textRect.top < 0 ? bitmapToPrint.getHeight() : 0;
        textRect.offset(offsetX, offsetY);

        // The cast truncates toward zero, so fractional edges from non-right-angle rotations lose
        // their fraction.
        return new Rect((int) textRect.left, (int) textRect.top, (int) textRect.right, (int) textRect.bottom);
    }

    public static void writeGpsLocation(String filePath, Location location) {

        // A null location leaves the file untouched.
        if (location == null) {
            return;
        }

        double latitude = location.getLatitude();
        double longtitude = location.getLongitude();
        // Exif stores unsigned degrees; the hemisphere goes into the ref tags.
        double absLatitude = Math.abs(latitude);
        double absLongtitude = Math.abs(longtitude);

        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filePath);
            // Splits the value into degrees, minutes and seconds. Example: 37.5665 gives 37
            // degrees, floor(0.5665*60)=33 minutes, and (0.5665-0.55)*3600=59.4 seconds, which is
            // rounded to 59.
            int num1Lat = (int) Math.floor(absLatitude);
            int num2Lat = (int) Math.floor((absLatitude - num1Lat) * 60);
            double num3Lat = (absLatitude - ((double) num1Lat + ((double) num2Lat / 60))) * 3600;

            int num1Long = (int) Math.floor(absLongtitude);

            int num2Long = (int) Math.floor((absLongtitude - num1Long) * 60);
            double num3Long = (absLongtitude - ((double) num1Long + ((double) num2Long / 60))) * 3600;

            // Each part is written as an Exif rational with denominator 1, e.g. "37/1,33/1,59/1",
            // so the seconds lose their fraction.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat + "/1," + num2Lat + "/1," + (int) Math.round(num3Lat) + "/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Long + "/1," + num2Long + "/1," + (int) Math.round(num3Long) + "/1");

            // The test is strictly positive, so a latitude of exactly 0 is tagged S; longitude 0
            // is tagged W the same way below.
            if (latitude > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            }
            if (longtitude > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }

            // The tags reach the file only here; an IOException anywhere above skips the save.
            exif.saveAttributes();
        } catch (IOException e) {
            LogUtil.logError(e, "ImageHelper", "Fail to set exit location info.");
        }
    }

    public static void writeOrientation(String filePath, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(filePath);

            // The orientation value is converted by CameraDeviceHelper before it is stored as a
            // decimal string in the orientation tag.
            int exifOrientation = CameraDeviceHelper.toExifOrientation(orientation);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%d", exifOrientation));

            exif.saveAttributes();
        } catch (Exception e) {
            LogUtil.logError(e, "ImageHelper", "Fail to set exit orientation info.");
        }
    }
}
