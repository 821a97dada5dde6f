/*
 * Static device checks keyed on Build.MODEL and Build.MANUFACTURER: per-model rotation tables for
 * display and capture, a mapping from degrees to EXIF orientation codes, and model checks that
 * callers use to skip features. The static block logs the SDK level and device identifiers once,
 * when the class is first used.
 */
package com.peldatia.bandpix.features.camera.device;

import android.media.ExifInterface;
import android.os.Build;

import com.peldatia.util.LogUtil;

public class CameraDeviceHelper {
    static {
        LogUtil.logDebug("CameraDeviceHelper", "Version : " + Build.VERSION.SDK_INT);
        LogUtil.logDebug("CameraDeviceHelper","MODEL: " + Build.MODEL);
        LogUtil.logDebug("CameraDeviceHelper","DEVICE: " + Build.DEVICE);
        LogUtil.logDebug("CameraDeviceHelper","MANUFACTURER: " + Build.MANUFACTURER);
    }

    /**
     * Nexus 5X gives 90 for the front camera and 270 for the back. Any model whose name contains
     * "Nexus 6", such as Nexus 6P, gives the reverse, and every other model gives 90. The modulo
     * leaves all these values unchanged.
     */
    public static int getDisplayRotation(boolean usingFrontCamera) {
        int degree;

        // Configure degree, it needs Hack
        if(Build.MODEL.contains("Nexus 5X")) {
            degree = (usingFrontCamera) ? 90 : 270;
        }
        else if(Build.MODEL.contains("Nexus 6")) {
            degree = (usingFrontCamera) ? 270 : 90;
        }
        else {
            degree = 90;
        }

        return degree % 360;
    }

    /**
     * Uses the same per-model table as getDisplayRotation.
     */
    public static int getCameraRotation(boolean usingFrontCamera) {
        int degree;

        // Configure degree, it needs Hack
        if(Build.MODEL.contains("Nexus 5X")) {
            degree = (usingFrontCamera) ? 90 : 270;
        }
        else if(Build.MODEL.contains("Nexus 6")) {
            degree = (usingFrontCamera) ? 270 : 90;
        }
        else {
            degree = 90;
        }

        return degree % 360;
    }

    /**
     * Any value other than 90, 180 or 270, including negatives and 360, falls through the default
     * label to ORIENTATION_NORMAL.
     */
    public static int toExifOrientation(int rotation) {
        switch (rotation) {
            default:
            case 0:
                return ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
        }
    }

    /**
     * Device-specific check on the manufacturer name.
     */
    public static final boolean isNotHtcDesire() {
        return !Build.MANUFACTURER.toUpperCase().contains("HTC Desire");
    }

    /**
     * When this is false, CameraAdapter.applyGpsData skips writing GPS parameters.
     */
    public static boolean isNotLgSu660() {
        if (Build.MODEL.contains("LG-SU660")) {
            return false;
        } else {
            return true;
        }
    }
}
