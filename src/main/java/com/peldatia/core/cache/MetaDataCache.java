/*
 * Stores three kinds of JSON records through CacheFiles: upload task metadata per service user and
 * task id, server settings per region id, and a single version record under the id sos. Records
 * are turned into bytes with JsonMapper and parsed back from a JSONObject. Loaders log a warning
 * and return null when the file is absent, unreadable or unparsable, while savers pass exceptions
 * on. updateMetaData joins these steps for chunk uploads: it marks one unit done, then either
 * removes the record once all units are uploaded or writes it back.
 */
package com.peldatia.core.cache;

import android.util.Log;

import com.peldatia.core.transfer.library.model.ServerSettings;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.transfer.library.model.request.UploadTask;
import com.peldatia.core.upload.body.ChunkBody;
import com.peldatia.core.upload.model.SdkVersion;
import com.peldatia.core.upload.model.SosDataType;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * The cache controller for upload meta info of files on local device.
 */
public final class MetaDataCache {

    private static final String TAG = "MetaDataCache";

    private MetaDataCache() {
    }

    public static UploadTask loadMetaData(final File cacheRootDir, final String serviceUserId, final String id, int bufferSize) {
        try {
            // saveMetaData names the file by the UTF-8 URL-encoded id, so the raw id is encoded
            // the same way here; for example, a/b c becomes a%2Fb+c. Any failure, such as a null
            // id, gives null.
            String encodedId = URLEncoder.encode(id, "UTF-8");
            return readMetaData(cacheRootDir, serviceUserId, encodedId, bufferSize);
        } catch (Exception e) {
            Log.w(TAG, "Cache Data File Name Encoding Error. id = " + id);
            return null;
        }
    }

    public static ServerSettings loadGeoIpLocation(final File cacheRootDir, String regionId, int bufferSize) {
        // The message starts as not found and is replaced by the step that failed. Each null
        // return therefore logs one warning naming its cause.
        String noDataMsg = "GeoIpLocation Cache Data File Not Exist.";
        String parseErrMsg = "Parsing GeoIpLocation Cache Data Error.";
        String readErrMsg = "Getting GeoIpLocation Cache Data Error From Cache File.";
        if (CacheFiles.hasCacheFile(cacheRootDir, SosDataType.GEOIPLOCATION_DATA, null, regionId)) {
            byte[] readData = null;
            try {
                readData = CacheFiles.readCacheData(cacheRootDir, SosDataType.GEOIPLOCATION_DATA, null, regionId, bufferSize);
            } catch (Exception e) {
                noDataMsg = readErrMsg;
            }
            if (readData != null) {
                try {
                    // new String uses the platform default charset, the same one getBytes used in
                    // saveGeoIpLocation.
                    return JsonMapper.parseUdServerInfo(new JSONObject(new String(readData)));
                } catch (Exception e) {
                    noDataMsg = parseErrMsg;
                }
            }
        }
        Log.w(TAG, noDataMsg);
        return null;
    }

    public static void saveSosVersionInfo(final File cacheRootDir, final SdkVersion sdkVersion) throws Exception {
        byte[] rawData = JsonMapper.sosVersionToJson(sdkVersion).toString().getBytes();
        // The id is fixed to sos, so there is a single version record and each save replaces it.
        CacheFiles.writeCacheData(cacheRootDir, SosDataType.SOS_VERSION_INFO_DATA, null, "sos", rawData);
    }

    public static void saveMetaData(final File cacheRootDir, final UploadTask uploadTask) throws Exception {
        byte[] rawData = JsonMapper.uploadInfoToJson(uploadTask).toString().getBytes();
        // Names the file by the UTF-8 URL-encoded task id, inside the task's service user folder.
        // readMetaData and deleteMetaDataFile expect an id already encoded this way, while
        // loadMetaData and deleteMetaData encode it themselves.
        CacheFiles.writeCacheData(cacheRootDir, SosDataType.META_DATA, uploadTask.getService().getUserId(), URLEncoder.encode(uploadTask.getId(), "UTF-8"), rawData);
    }

    /**
     * Synchronized on the class, so two chunk completions in this process cannot both load, mark
     * and save the record and lose one unit's mark. A missing record is left unchanged, and every
     * exception is logged rather than thrown.
     */
    public static synchronized void updateMetaData(final File cacheRootDir, final ChunkBody chunkBody, final UploadedFile uploadedFile) {
        try {
            String serviceUserId = chunkBody.getServiceUserId();
            String id = chunkBody.getId();
            int unitIndex = chunkBody.getUnitIndex();
            UploadTask uploadTask = loadMetaData(cacheRootDir, serviceUserId, id, chunkBody.getBufferSize());
            if (uploadTask != null) {
                // Puts 1 at the chunk's unit index to mark that unit as uploaded.
                uploadTask.getUnitUploadInfo().set(unitIndex, 1);
                uploadTask.setResult(uploadedFile);
                Log.i(TAG, "Updated Cached Meta Data = " + uploadTask.toString());
                if (uploadTask.isAllUnitsUploaded()) {
                    Log.d(TAG, "All Units Are Uploaded. Removing Cached Meta Data File...");
                    // Once all units are done the record is removed, so later loads of this id
                    // return null. Otherwise it is written back with the new mark.
                    deleteMetaData(cacheRootDir, serviceUserId, id);
                } else {
                    Log.d(TAG, "Some Units Still Remains. Setting Cached Meta Data To File...");
                    saveMetaData(cacheRootDir, uploadTask);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Arranging Cached Meta Data Error. Exception = " + DeviceInfo.getStackTrace(e));
        }
    }

    public static void saveGeoIpLocation(final File cacheRootDir, String regionId, final ServerSettings serverSettings) throws Exception {
        byte[] rawData = JsonMapper.udServerInfoToJson(serverSettings).toString().getBytes();
        // Writing updates the file's modification time, and isGeoIpLocationExpired measures age
        // from that time.
        CacheFiles.writeCacheData(cacheRootDir, SosDataType.GEOIPLOCATION_DATA, null, regionId, rawData);
    }

    public static void deleteMetaData(final File cacheRootDir, final String serviceUserId, final String id) {
        try {
            // An encoding failure only logs a warning and deletes nothing.
            deleteMetaDataFile(cacheRootDir, serviceUserId, URLEncoder.encode(id, "UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "Cache Data File Name Encoding Error. id = " + id);
        }
    }

    public static boolean isGeoIpLocationExpired(final File cacheRootDir, String regionId, long expirationTime) {
        // A region that was never saved counts as expired, since the missing file's modification
        // time is 0.
        return CacheFiles.isCacheExpired(cacheRootDir, SosDataType.GEOIPLOCATION_DATA, null, regionId, expirationTime);
    }

    public static UploadTask readMetaData(final File cacheRootDir, final String serviceUserId, final String id, final int readUnitSize) {
        String noDataMsg = "Cache Data File Not Exist.";
        String parseErrMsg = "Parsing Cache Data Error.";
        String readErrMsg = "Getting Cache Data Error From Cache File.";
        // id must already be URL-encoded, as loadMetaData passes it.
        if (CacheFiles.hasCacheFile(cacheRootDir, SosDataType.META_DATA, serviceUserId, id)) {
            byte[] readData = null;
            try {
                readData = CacheFiles.readCacheData(cacheRootDir, SosDataType.META_DATA, serviceUserId, id, readUnitSize);
            } catch (Exception e) {
                noDataMsg = readErrMsg;
            }
            if (readData != null) {
                try {
                    return JsonMapper.parseUploadInfo(new JSONObject(new String(readData)));
                } catch (Exception e) {
                    noDataMsg = parseErrMsg;
                }
            }
        }
        Log.w(TAG, noDataMsg);
        return null;
    }

    public static void deleteMetaDataFile(final File cacheRootDir, final String serviceUserId, final String id) {
        // id must already be encoded, and a missing file is not an error.
        CacheFiles.deleteCacheFile(cacheRootDir, SosDataType.META_DATA, serviceUserId, id);
    }

    public static SdkVersion loadSosVersionInfo(final File cacheRootDir, int bufferSize) {
        String noDataMsg = "SOS Version Info Cache Data File Not Exist.";
        String parseErrMsg = "Parsing SOS Version Info Cache Data Error.";
        String readErrMsg = "Getting SOS Version Info Cache Data Error From Cache File.";
        // Uses the same lookup and logging scheme as loadGeoIpLocation, for the single sos record.
        if (CacheFiles.hasCacheFile(cacheRootDir, SosDataType.SOS_VERSION_INFO_DATA, null, "sos")) {
            byte[] readData = null;
            try {
                readData = CacheFiles.readCacheData(cacheRootDir, SosDataType.SOS_VERSION_INFO_DATA, null, "sos", bufferSize);
            } catch (Exception e) {
                noDataMsg = readErrMsg;
            }
            if (readData != null) {
                try {
                    return JsonMapper.parseSosVersion(new JSONObject(new String(readData)));
                } catch (Exception e) {
                    noDataMsg = parseErrMsg;
                }
            }
        }
        Log.w(TAG, noDataMsg);
        return null;
    }

    /**
     * Deletes the regular files in every user folder under the metadata data code and returns the
     * total. The folders themselves stay.
     */
    public static int clearMetaData(final File cacheRootDir) {
        int deletedCount = 0;
        // listCacheIds gives null, not an empty list, when no user directories exist. The count is
        // then 0.
        List<String> serviceUserIdList = CacheFiles.listCacheIds(cacheRootDir, SosDataType.META_DATA);
        if (serviceUserIdList != null) {
            for (String serviceUserId : serviceUserIdList) {
                deletedCount += CacheFiles.deleteCacheFiles(cacheRootDir, SosDataType.META_DATA, serviceUserId);
            }
        }
        return deletedCount;
    }
}
