/*
 * Keeps cached byte payloads as files at sos/CODE/USER/ID.NAME under the given root, where CODE is
 * the data code, USER the service user id, ID the cache id and NAME the data name, and any empty
 * part is left out. Each public method works out its path from the root it is given. Building a
 * path creates any missing folders, so even existence and expiry checks can leave empty
 * directories behind. Content reads and writes share one process-wide read/write lock, while
 * deletes, listings and checks take no lock.
 */
package com.peldatia.core.cache;

import android.text.TextUtils;
import android.util.Log;

import com.peldatia.core.upload.model.SosDataType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The controller for file caches on local device.
 */
public final class CacheFiles {

    private static final String TAG = "CacheFiles";

    private CacheFiles() {}

    /**
     * Lets readCacheData calls overlap while writeCacheData runs alone, so a read here never meets
     * a file half-written by another write here.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(false);

    private static final Lock readLock = rwLock.readLock();

    private static final Lock writeLock = rwLock.writeLock();

    private static File getCacheFile(File dir, SosDataType sosDataType, String serviceUserId, String id) {
        StringBuffer cacheFilePath = new StringBuffer();
        cacheFilePath.append(CacheFiles.getCacheDir(dir, sosDataType, serviceUserId));
        cacheFilePath.append(File.separator);
        cacheFilePath.append(id);
        if (!TextUtils.isEmpty(sosDataType.getDataName())){
            cacheFilePath.append(".");
            cacheFilePath.append(sosDataType.getDataName());
        }
        return new File(dir, cacheFilePath.toString());
    }

    /**
     * Returns a path relative to dir, which callers must resolve against the same dir. The user
     * folder is added only under a non-empty data code, and failed mkdir calls are ignored.
     */
    private static String getCacheDir(File dir, SosDataType sosDataType, String serviceUserId) {

        File sosDirectory = getSosDir(dir);

        StringBuffer strBuff = new StringBuffer();
        strBuff.append("sos");
        strBuff.append(File.separator);
        if (!TextUtils.isEmpty(sosDataType.getDataCode())) {
            File userDirectory = new File(sosDirectory, sosDataType.getDataCode());
            if (!userDirectory.exists()) {
                userDirectory.mkdir();
            }
            strBuff.append(sosDataType.getDataCode());
            if (!TextUtils.isEmpty(serviceUserId)){
                File userIdDirectory = new File(userDirectory, serviceUserId);
                if (!userIdDirectory.exists()) {
                    userIdDirectory.mkdir();
                }
                strBuff.append(File.separator);
                strBuff.append(serviceUserId);
            }
        }

        return strBuff.toString();
    }

    public static List<String> listCacheIds(File dir, SosDataType sosDataType) {
        File directory = new File(dir, getCacheDir(dir, sosDataType, null));
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File dir) {
                return dir.isDirectory();
            }
        });
        // An unreadable folder and a folder without subfolders both give null, not an empty list.
        if (files != null && files.length != 0) {
            List<String> serviceUserIdList = new ArrayList<String>();
            for (File file : files) {
                serviceUserIdList.add(file.getName());
            }
            return serviceUserIdList;
        }
        return null;
    }

    public static void writeCacheData(File dir, SosDataType sosDataType, String serviceUserId, String id, byte[] bytes) throws Exception {
        writeLock.lock();
        try {
            File file = getCacheFile(dir, sosDataType, serviceUserId, id);
            FileUtils.writeBytes(file, bytes);
        } finally {
            writeLock.unlock();
        }
    }

    public static boolean isCacheExpired(File dir, SosDataType sosDataType, String serviceUserId, String id, long timeInMillis) {
        File file = getCacheFile(dir, sosDataType, serviceUserId, id);
        Calendar calendar = Calendar.getInstance();
        // A missing file reports lastModified 0, so it counts as expired for any limit below the
        // current epoch time. Example: with a limit of 60000, a file written 61000 ms ago gives
        // true, and one written exactly 60000 ms ago gives false.
        long elapsedTime = calendar.getTimeInMillis() - file.lastModified();
        Log.d(TAG, "Cache File = " + file.getName() + ", elapsedTimeInMillis = " + elapsedTime + ", expiryTimeInMillis = " + timeInMillis);
        return elapsedTime > timeInMillis;
    }

    public static boolean clearMatchingFiles(File dir, String matchingPattern) {
        File[] files = FileUtils.listFilesMatching(getSosDir(dir), matchingPattern);
        int deletedFileCount = FileUtils.deleteFiles(files);
        // Only direct children of dir/sos whose whole name matches are counted. deleteFiles skips
        // directories, so a matching folder makes this false, as does any failed deletion.
        return files == null || files.length == deletedFileCount;
    }

    public static byte[] readCacheData(File dir, SosDataType sosDataType, String serviceUserId, String id, int readSize) throws Exception {
        readLock.lock();
        try {
            File file = getCacheFile(dir, sosDataType, serviceUserId, id);
            // Reads the whole file, bytes 0 to length-1, readSize bytes at a time. An empty file
            // gives end -1, which readBytes raises to 0, so the result is one zero byte.
            return FileUtils.readBytes(file, 0, file.length() - 1, readSize);
        } finally {
            readLock.unlock();
        }
    }

    public static int deleteCacheFiles(File dir, SosDataType sosDataType, String serviceUserId) {
        File directory = new File(dir, getCacheDir(dir, sosDataType, serviceUserId));
        // Removes regular files in the user folder only and returns how many were deleted.
        // Subfolders stay.
        return FileUtils.deleteFilesIn(directory);
    }

    public static boolean hasCacheFile(File dir, SosDataType sosDataType, String serviceUserId, String id) {
        File file = getCacheFile(dir, sosDataType, serviceUserId, id);
        return FileUtils.exists(file);
    }

    public static boolean deleteCacheDirectory(File dir, String serviceUserId) {
        File sosDirectory = getSosDir(dir);
        // This folder is dir/sos/serviceUserId, with no data code level in between.
        File directory = new File(sosDirectory, serviceUserId);
        return !directory.exists() || FileUtils.deleteRecursively(directory);
    }

    public static void deleteCacheFile(File dir, SosDataType sosDataType, String serviceUserId, String id) {
        File file = getCacheFile(dir, sosDataType, serviceUserId, id);
        FileUtils.deleteIfExists(file);
    }

    private static File getSosDir(File dir) {
        File sosDirectory = new File(dir, "sos");
        if (!sosDirectory.exists()) {
            sosDirectory.mkdirs();
        }
        return sosDirectory;
    }

}
