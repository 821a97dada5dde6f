/*
 * A single static call reads EXIF through ExifInterface from both files and moves over each listed
 * tag that the source has. It then stamps the size given by the caller and rewrites the
 * destination's metadata in place.
 */
package com.peldatia.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Copies the EXIF tags of a source image onto a saved copy, with the copy's own size.
 */
public class ExifCopier {
    /**
     * Only these tags carry over; the orientation and size tags are not listed, so the copy keeps
     * its own orientation tag.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    public static void copyExif(String sourcePath, String destPath, int width, int height) throws IOException {
        ExifInterface source = new ExifInterface(sourcePath);
        ExifInterface dest = new ExifInterface(destPath);
        for (String tag : TAGS) {
            String value = source.getAttribute(tag);
            // Tags the source lacks are skipped rather than cleared, so the destination keeps any
            // value it already had for them.
            if (value != null) {
                dest.setAttribute(tag, value);
            }
        }
        // The size comes from the caller because the copy's pixel size can differ from the
        // source's; for example, a 4000x3000 source saved at 2000x1500 gets 2000 and 1500 here.
        dest.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        dest.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
        // Nothing reaches the file until this call; it and both constructors can throw
        // IOException, which goes to the caller.
        dest.saveAttributes();
    }
}
