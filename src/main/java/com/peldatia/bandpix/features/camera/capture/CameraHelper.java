/*
 * Builds timestamped output paths: extensionless temp files in the app cache, and JPEG, GIF and
 * MP4 files in a BANDPIX folder under DCIM. Each directory getter creates its folder if it is
 * missing and returns its path. Each create method ensures the folder exists again through
 * StorageUtil, then appends "/BANDPIX_" and a timestamp in the pattern yyyy-MM-dd_HHmmss_SSS. Two
 * calls in the same millisecond return the same path.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.content.Context;
import android.graphics.Rect;

import com.peldatia.util.LogUtil;
import com.peldatia.util.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {
    /**
     * A fixed 1024 by 768 rectangle at the origin, a 4:3 shape.
     */
    public static final Rect PREVIEW_RECT = new Rect(0, 0, 1024, 768);
    /**
     * Not final. The directory getters return their path only while this equals "/", and otherwise
     * return the value of this field instead.
     */
    private static String PATH_SEPARATOR = "/";

    /**
     * Unlike the media paths, the temp path has no extension, only the prefix and the millisecond
     * timestamp.
     */
    public static String createTempFilePath(final Context c) {
        Date aNow = new Date();

        /*임시경로의 하위 디렉토리로 저장하되 하위 디렉토리가 없으면 만든다.*/
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.KOREA);

        String filePath = getTempDirectory(c);
        StorageUtil.makeDirectories(filePath);
        filePath += "/BANDPIX_" + aFormat.format(aNow);
        return filePath;
    }

    /***
     * 내부저장소 경로를 리턴한다.
     */
    public static String getTempDirectory(final Context c) {
        // Lives under the app's own cache directory, which the system may clear.
        final String directoryPath = c.getCacheDir() + "/BANDPIXTemp";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        LogUtil.logDebug(CameraHelper.class.getSimpleName(), "directory path : " + directoryPath);
        // Always true while PATH_SEPARATOR keeps its initial "/", so the directory path is
        // returned.
        if ("/".equals(PATH_SEPARATOR)) {
            return directoryPath;
        }
        return PATH_SEPARATOR;
    }

    public static String createJpegFilePath() {
        Date aNow = new Date();
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.KOREA);

        String filePath = getImageDirectory();
        StorageUtil.makeDirectories(filePath);
        filePath += "/BANDPIX_" + aFormat.format(aNow) + ".jpg";
        return filePath;
    }

    public static String createGifFilePath() {
        Date aNow = new Date();
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.KOREA);

        String filePath = getImageDirectory();
        StorageUtil.makeDirectories(filePath);
        filePath += "/BANDPIX_" + aFormat.format(aNow) + ".gif";
        return filePath;
    }

    public static String createMp4FilePath() {
        Date aNow = new Date();
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.KOREA);

        String filePath = getVideoDirectory();
        StorageUtil.makeDirectories(filePath);
        filePath += "/BANDPIX_" + aFormat.format(aNow) + ".mp4";
        return filePath;
    }

    /***
     * 외부저장소 경로를 리턴한다.
     */
    public static String getImageDirectory() {
        // Images and videos share this DCIM/BANDPIX folder, as getVideoDirectory builds the same
        // path.
        final String directoryPath = StorageUtil.getDcimDirectory().getAbsolutePath() + "/BANDPIX";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        LogUtil.logDebug(CameraHelper.class.getSimpleName(), "directory path : " + directoryPath);
        if ("/".equals(PATH_SEPARATOR)) {
            return directoryPath;
        }
        return PATH_SEPARATOR;
    }

    /***
     * 외부저장소 경로를 리턴한다.
     */
    public static String getVideoDirectory() {
        // Identical to getImageDirectory, so MP4 files land beside the JPEG and GIF files.
        final String directoryPath = StorageUtil.getDcimDirectory().getAbsolutePath() + "/BANDPIX";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        LogUtil.logDebug(CameraHelper.class.getSimpleName(), "directory path : " + directoryPath);
        if ("/".equals(PATH_SEPARATOR)) {
            return directoryPath;
        }
        return PATH_SEPARATOR;
    }

}
