/*
 * Converts between org.json objects and the upload model: persisted upload state, server settings,
 * server responses and the SDK version. Writers and readers pair up on the same key names
 * (uploadInfoToJson with parseUploadInfo, udServerInfoToJson with parseUdServerInfo,
 * uploadedFileToJson with parseUploadedFile, sosVersionToJson with parseSosVersion). Most readers
 * set a field only when its key is present, leaving the model's default otherwise, and a value of
 * the wrong type throws from the org.json getter. Expiry times are stored in JSON as seconds and
 * in the model as milliseconds.
 */
package com.peldatia.core.cache;

import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.SdkVersion;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.core.transfer.library.model.ClientInfo;
import com.peldatia.core.transfer.library.model.ServerSettings;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.upload.response.UploadResult;
import com.peldatia.core.upload.response.UploadServer;
import com.peldatia.core.transfer.library.model.request.UploadTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonMapper {

    private static final String TAG = "JsonMapper";

    private JsonMapper() {
    }

    /**
     * Unlike the other readers, there is no has() check, so a missing sosVersionCode throws.
     */
    public static SdkVersion parseSosVersion(final JSONObject jsonObject) throws Exception {
        final int sosVersionCode = jsonObject.getInt("sosVersionCode");
        final SdkVersion sdkVersion = SdkVersion.fromCode(sosVersionCode);
        return sdkVersion;
    }

    /**
     * The version, service, upload type and way, file and file type must all be non-null, since
     * each is dereferenced for its code or path.
     */
    public static JSONObject uploadInfoToJson(final UploadTask uploadTask) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("sosVersionCode", uploadTask.getSosVersion().getCode());

        jsonObject.put("serviceCode", uploadTask.getService().getCode());
        jsonObject.put("serviceVersion", uploadTask.getService().getVersion());
        jsonObject.put("serviceUserId", uploadTask.getService().getUserId());

        jsonObject.put("udServer", uploadTask.getUdServer());
        jsonObject.put("uploadType", uploadTask.getUploadType().getCode());
        jsonObject.put("uploadWay", uploadTask.getUploadWay().getCode());
        jsonObject.put("filePath", uploadTask.getFile().getAbsolutePath());
        jsonObject.put("fileLength", uploadTask.getFileLength());
        jsonObject.put("fileLastModifiedTime", uploadTask.getFileLastModifiedTime());
        jsonObject.put("fileType", uploadTask.getFileType().getCode());

        jsonObject.put("id", uploadTask.getId());
        jsonObject.put("unitSize", uploadTask.getUnitSize());
        jsonObject.put("unitCount", uploadTask.getUnitCount());
        // The array object is stored as is; parseUploadInfo reads this key back with getString and
        // parses that text as a JSON array, so its string form, such as [1, 0, 1], must be valid
        // JSON.
        jsonObject.put("unitUploadInfo", uploadTask.getUnitUploadInfo());

        // A null result becomes a null value, and org.json's put removes the key for null, so
        // "result" is then absent and the reader leaves the task's result unset.
        jsonObject.put("result", uploadedFileToJson(uploadTask.getResult()));
        return jsonObject;
    }

    public static JSONObject udServerInfoToJson(final ServerSettings serverSettings) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("ipAddr", serverSettings.getIpAddr());
        jsonObject.put("countryCode", serverSettings.getCountryCode());
        jsonObject.put("udServer", serverSettings.getUdServer());
        // Integer division truncates to whole seconds, so 90500 ms is written as 90.
        jsonObject.put("expireTime", serverSettings.getExpiryTimeInMillis() / 1000);
        return jsonObject;
    }

    public static JSONObject uploadedFileToJson(final UploadedFile uploadedFile) throws Exception {
        if (uploadedFile == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        // JSONObject.NULL keeps the key present with an explicit null, which parseUploadedFile's
        // isNull branch turns back into null.
        jsonObject.put("id", uploadedFile.getId() == null ? JSONObject.NULL : uploadedFile.getId());
        jsonObject.put("url", uploadedFile.getUrl() == null ? JSONObject.NULL : uploadedFile.getUrl());
        return jsonObject;
    }

    /**
     * Each field is set only if its key is present; if "message" is present it must be an object,
     * otherwise getJSONObject throws.
     */
    public static UploadResult parseApiResponse(final JSONObject jsonObject) throws Exception {
        final UploadResult uploadResult = new UploadResult();

        if( jsonObject.has("code") ){
            uploadResult.setCode(jsonObject.getInt("code"));
        }

        if( jsonObject.has("sos") ){
            uploadResult.setSos(jsonObject.getBoolean("sos"));
        }

        if( jsonObject.has("message") ){
            final JSONObject serverInfo = jsonObject.getJSONObject("message");
            uploadResult.setServer(parseUploadServerInfo(serverInfo));
        }

        return uploadResult;
    }

    public static JSONObject sosVersionToJson(final SdkVersion sosVersion) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("sosVersionCode", sosVersion.getCode());
        return jsonObject;
    }

    public static UploadServer parseUploadServerInfo(final JSONObject jsonObject) throws Exception {
        final UploadServer uploadServer = new UploadServer();
        if( jsonObject.has("id") ){
            uploadServer.setId(jsonObject.getString("id"));
        }
        if( jsonObject.has("url") ){
            uploadServer.setUrl(jsonObject.getString("url"));
        }
        if( jsonObject.has("ipAddr") ){
            uploadServer.setIpAddr(jsonObject.getString("ipAddr"));
        }
        if( jsonObject.has("countryCode") ){
            uploadServer.setCountryCode(jsonObject.getString("countryCode"));
        }
        if( jsonObject.has("udServer") ){
            uploadServer.setUdServer(jsonObject.getString("udServer"));
        }
        if( jsonObject.has("expireTime") ){
            // expireTime is read through getString and Long.valueOf, so both the number 90 and the
            // string "90" give 90000 ms; a fractional value such as "90.5" throws
            // NumberFormatException.
            uploadServer.setExpiryTimeInMillis(Long.valueOf(jsonObject.getString("expireTime")) * 1000);
        }
        return uploadServer;
    }

    public static ServerSettings parseUdServerInfo(final JSONObject jsonObject) throws Exception {
        final ServerSettings serverSettings = new ServerSettings();
        if( jsonObject.has("ipAddr") ){
            serverSettings.setIpAddr(jsonObject.getString("ipAddr"));
        }
        if( jsonObject.has("countryCode") ){
            serverSettings.setCountryCode(jsonObject.getString("countryCode"));
        }
        if( jsonObject.has("udServer") ){
            serverSettings.setUdServer(jsonObject.getString("udServer"));
        }
        if( jsonObject.has("expireTime") ){
            // Same seconds-to-milliseconds conversion as parseUploadServerInfo, undoing the
            // division in udServerInfoToJson.
            serverSettings.setExpiryTimeInMillis(Long.valueOf(jsonObject.getString("expireTime")) * 1000);
        }
        return serverSettings;
    }

    public static UploadTask parseUploadInfo(final JSONObject jsonObject) throws Exception {
        final UploadTask uploadTask = new UploadTask();
        if( jsonObject.has("sosVersionCode") ){
            uploadTask.setSosVersion(SdkVersion.fromCode(jsonObject.getInt("sosVersionCode")));
        }

        // A ClientInfo is always attached, even when none of the service keys are present.
        final ClientInfo service = new ClientInfo();
        if( jsonObject.has("serviceCode") ){
            service.setCode(jsonObject.getString("serviceCode"));
        }
        if( jsonObject.has("serviceVersion") ){
            service.setVersion(jsonObject.getString("serviceVersion"));
        }
        if( jsonObject.has("serviceUserId") ){
            service.setUserId(jsonObject.getString("serviceUserId"));
        }
        uploadTask.setService(service);

        if( jsonObject.has("udServer") ){
            uploadTask.setUdServer(jsonObject.getString("udServer"));
        }
        if( jsonObject.has("uploadType") ){
            uploadTask.setUploadType(UploadMode.fromCode(jsonObject.getInt("uploadType")));
        }
        if( jsonObject.has("uploadWay") ){
            uploadTask.setUploadWay(ParallelismMode.fromCode(jsonObject.getInt("uploadWay")));
        }
        if( jsonObject.has("filePath") ){
            uploadTask.setFile(new File(jsonObject.getString("filePath")));
        }
        if( jsonObject.has("fileLength") ){
            uploadTask.setFileLength(jsonObject.getLong("fileLength"));
        }
        if( jsonObject.has("fileLastModifiedTime") ){
            uploadTask.setFileLastModifiedTime(jsonObject.getLong("fileLastModifiedTime"));
        }
        if( jsonObject.has("fileType") ){
            uploadTask.setFileType(MediaType.fromCode(jsonObject.getInt("fileType")));
        }

        if( jsonObject.has("id") ){
            uploadTask.setId(jsonObject.getString("id"));
        }
        if( jsonObject.has("unitSize") ){
            uploadTask.setUnitSize(jsonObject.getLong("unitSize"));
        }
        if( jsonObject.has("unitCount") ){
            uploadTask.setUnitCount(jsonObject.getInt("unitCount"));
        }
        if( jsonObject.has("unitUploadInfo") ){
            // The stored value is re-parsed from its string form; the atomic array gets one slot
            // per JSON element, each read with getInt.
            final JSONArray chunkInfoJsonArray = new JSONArray(jsonObject.getString("unitUploadInfo"));
            final AtomicIntegerArray chunkInfo = new AtomicIntegerArray(chunkInfoJsonArray.length());
            for (int i = 0; i < chunkInfoJsonArray.length(); i++) {
                chunkInfo.set(i, chunkInfoJsonArray.getInt(i));
            }
            uploadTask.setUnitUploadInfo(chunkInfo);
        }

        if( jsonObject.has("result") ){
            uploadTask.setResult(parseUploadedFile(jsonObject.getJSONObject("result")));
        }

        return uploadTask;
    }

    /**
     * A null input gives null; an absent key leaves the default, while an explicit JSON null sets
     * the field to null.
     */
    public static UploadedFile parseUploadedFile(final JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }

        final UploadedFile uploadedFile = new UploadedFile();

        if( jsonObject.has("id") ){
            if( jsonObject.isNull("id") ){
                uploadedFile.setId(null);
            }
            else {
                uploadedFile.setId(jsonObject.getString("id"));
            }
        }
        if( jsonObject.has("url") ){
            if( jsonObject.isNull("url") ){
                uploadedFile.setUrl(null);
            }
            else {
                uploadedFile.setUrl(jsonObject.getString("url"));
            }
        }

        return uploadedFile;
    }

}
