/*
 * Collects diagnostic fields for an upload error into one insertion-ordered map: service identity
 * first, then request details from an UploadWorker, then the exception's message and stack trace.
 * Each layer starts from the map of the layer below and overwrites keys it already holds, so a key
 * keeps the position of its first insertion. Because every key is first put with a placeholder,
 * the map has the same keys in the same order whether or not a worker or exception is supplied.
 */
package com.peldatia.core.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.transfer.library.model.request.UploadWorker;
import com.peldatia.core.upload.body.ChunkBody;

public final class ErrorLogParams {

    private static Map<String, Object> serviceParams() {
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("serviceCode", UploadManager.getServiceCode());
        params.put("serviceVersion", UploadManager.getServiceVersion());
        params.put("serviceUserId", UploadManager.getServiceUserId());
        return params;
    }

    /**
     * Placeholders are -1 for numeric fields and null for the rest, so a missing worker or file
     * still yields every key with a recognisable "unset" value.
     */
    private static Map<String, Object> defaultLogParams() {
        final Map<String, Object> params = serviceParams();
        params.put("requestId", null);
        params.put("requestType", null);
        params.put("udServer", null);
        params.put("uri", null);
        params.put("maxRetryCount", -1);
        params.put("retryCount", -1);
        params.put("connectTimeoutMillis", -1);
        params.put("readTimeoutMillis", -1);
        params.put("contentType", null);
        params.put("objectId", null);
        params.put("fileName", null); // fileName
        params.put("fileSize", -1); // fileSize
        return params;
    }

    /**
     * With a null worker the defaults are returned unchanged; with a worker, the file fields are
     * filled only when both the parameter and its file are non-null.
     */
    private static Map<String, Object> requestLogParams(final UploadWorker worker) {
        final Map<String, Object> params = defaultLogParams();
        if (worker != null) {
            params.put("requestId", worker.getRequestId());
            params.put("requestType", worker.getRequestType());
            params.put("udServer", worker.getUdServer());
            params.put("uri", worker.getUri());

            params.put("maxRetryCount", worker.getMaxRetryCount());
            params.put("retryCount", worker.getRetryCount());

            params.put("connectTimeoutMillis", worker.getConnectTimeout());
            params.put("readTimeoutMillis", worker.getReadTimeout());

            if (worker.getParameter() != null) {
                params.put("contentType", worker.getParameter().getContentType());

                // The cast assumes the parameter is a ChunkBody whenever the request type is
                // CHUNK_UPLOAD; for other request types objectId stays null.
                if (worker.getRequestType() == ApiEndpoint.CHUNK_UPLOAD) {
                    params.put("objectId", ((ChunkBody) worker.getParameter()).getId());
                }

                if (worker.getParameter().getFile() != null) {
                    params.put("fileName", worker.getParameter().getFile().getName());
                    params.put("fileSize", worker.getParameter().getFile().length());
                }
            }
        }
        return params;
    }

    /**
     * The message and stackTrace keys are put as null before the null check so they exist, and
     * come last, even when no exception is given.
     */
    public static Map<String, Object> errorLogParams(final UploadWorker uploadWorker, final Exception e) {
        final Map<String, Object> params = requestLogParams(uploadWorker);

        params.put("message", null);
        params.put("stackTrace", null);

        if (e != null) {
            params.put("message", e.getMessage());
            params.put("stackTrace", DeviceInfo.getStackTrace(e));
        }

        return params;
    }
}
