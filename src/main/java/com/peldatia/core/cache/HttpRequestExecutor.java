/*
 * Sends HTTP requests for the upload endpoints over HttpURLConnection, using static methods only.
 * The expected order is openConnection, which builds the URL (query string for GET), sets headers,
 * timeouts and method, then execute, which logs the request, writes a POST body chosen per
 * endpoint and reads the reply through readResponse into a ServerResponse. The only shared state
 * is the keep-alive system property set once when the class loads. computeConnectTimeout and
 * computeReadTimeout derive timeouts that grow with the retry count, for callers to pass into
 * openConnection.
 */
package com.peldatia.core.cache;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import com.peldatia.core.callback.HeaderListener;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.callback.Transformer;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.model.ContentType;
import com.peldatia.core.upload.model.HeaderName;
import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.upload.response.ServerResponse;
import com.peldatia.core.http.body.ContentBody;
import com.peldatia.core.http.body.ContentBodyFactory;
import com.peldatia.core.http.body.FormContentBody;
import com.peldatia.core.http.body.JsonContentBody;
import com.peldatia.core.http.body.MultipartContentBody;

public final class HttpRequestExecutor {

    private static final String TAG = "HttpRequestExecutor";

    static {
        // Runs once when the class is first loaded, before any connection this class opens; the
        // system property affects every HttpURLConnection in the process, not just these.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Disable HTTP keep-alive below API level 8
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Returns null for a null or empty map, and for any endpoint not handled in the switch, which
     * makes execute send no body. Values are read by fixed keys and cast, so a missing key gives a
     * null field and a value of another type throws ClassCastException.
     */
    private static ContentBody createRequest(final ApiEndpoint apiEndpoint, final Map<String, Object> parameterMap) throws Exception {

        if (parameterMap == null || parameterMap.isEmpty()) {
            return null;
        }

        ContentBody contentBody = null;
        switch (apiEndpoint) {
            // Form-encoded body with exactly three fields; other entries in the map are ignored.
            case CHUNK_UPLOAD_PREPARATION:
                contentBody = (FormContentBody) ContentBodyFactory.create(ContentType.APPLICATION_X_WWW_FORM_URLENCODED);

                ((FormContentBody) contentBody).addParam(new BasicNameValuePair("userId", (String) parameterMap.get("userId"))).addParam(
                        new BasicNameValuePair("length", (String) parameterMap.get("length"))).addParam(new BasicNameValuePair("filename", (String) parameterMap.get("filename")));
                break;
            // Multipart body carrying id and range parts plus one file part describing a slice of
            // the file by unit index and count, start and end byte offsets and copy buffer size.
            case CHUNK_UPLOAD:
                contentBody = (MultipartContentBody) ContentBodyFactory.create(ContentType.MULTIPART_FORM_DATA);
                ((MultipartContentBody) contentBody).addPart(new BasicNameValuePair("id", (String) parameterMap.get("id"))).addPart(
                        new BasicNameValuePair("range", (String) parameterMap.get("range")));
                ((MultipartContentBody) contentBody).setFilePart(new MultipartContentBody.FilePart("file", (File) parameterMap.get("file"), (Integer) parameterMap.get("unitIndex"),
                        (Integer) parameterMap.get("unitCount"), (Long) parameterMap.get("startByteOffset"), (Long) parameterMap.get("endByteOffset"), (Integer) parameterMap
                                .get("bufferSize")));
                break;
            // Same file part as a chunk upload, but the only text part is userId.
            case NORMAL_UPLOAD:
                contentBody = (MultipartContentBody) ContentBodyFactory.create(ContentType.MULTIPART_FORM_DATA);
                ((MultipartContentBody) contentBody).addPart(new BasicNameValuePair("userId", (String) parameterMap.get("userId")));
                ((MultipartContentBody) contentBody).setFilePart(new MultipartContentBody.FilePart("file", (File) parameterMap.get("file"), (Integer) parameterMap.get("unitIndex"),
                        (Integer) parameterMap.get("unitCount"), (Long) parameterMap.get("startByteOffset"), (Long) parameterMap.get("endByteOffset"), (Integer) parameterMap
                                .get("bufferSize")));
                break;

            // The whole map, every key included, becomes the JSON body.
            case ERROR_LOG_DISPATCH:
                contentBody = (JsonContentBody) ContentBodyFactory.create(ContentType.APPLICATION_JSON_TYPE);
                ((JsonContentBody) contentBody).withParams(parameterMap);
                break;
        }

        return contentBody;
    }

    /**
     * getInputStream throws for error statuses such as 4xx and 5xx, so the catch falls back to the
     * error stream; the status code is read in both paths after the stream attempt.
     */
    public static ServerResponse readResponse(final HttpURLConnection httpURLConnection, final TransferInfo transferInfo) throws Exception {

        int statusCode;
        InputStream is;
        try {
            is = httpURLConnection.getInputStream();
            statusCode = httpURLConnection.getResponseCode();
        } catch (final Exception e) {
            is = httpURLConnection.getErrorStream();
            statusCode = httpURLConnection.getResponseCode();
        }

        // getErrorStream can return null when the server sent no body, which gives an empty
        // response body rather than an exception.
        if (is == null) {
            return new ServerResponse(statusCode, "", transferInfo);
        }

        BufferedReader rd = null;
        StringBuffer sb = null;
        String line = null;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            sb = new StringBuffer();
            // readLine strips line terminators, so "a\nb" is returned as "ab"; the body is decoded
            // as UTF-8 regardless of the response charset.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            return new ServerResponse(statusCode, sb.toString(), transferInfo);
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Expects a connection from openConnection that has not yet connected, since the body must be
     * written before the response is read. transferInfo stays null for non-POST endpoints and for
     * POSTs with no body.
     */
    public static ServerResponse execute(final HttpURLConnection httpURLConnection, final String correlationId, final ApiEndpoint apiEndpoint, final Map<String, Object> parameterMap,
    			                               final boolean retryRequest, final TransferCallback transferCallback) throws Exception {

        Log.i(TAG, new StringBuilder() //
                .append("Request[").append(correlationId).append("]") //
                .append(" RequestType = ").append(apiEndpoint) //
                .append(", RequestMethod = ").append(httpURLConnection.getRequestMethod()) //
                .append(", RequestProperties = ").append(httpURLConnection.getRequestProperties() == null ? httpURLConnection.getRequestProperties() : httpURLConnection.getRequestProperties()
                        .toString()) //
                .append(", URL = ").append(httpURLConnection.getURL().toString()) //
                .append(", ParameterMap = ").append(parameterMap) //
                .append(", RetryRequest = ").append(retryRequest) //
                .toString());

        TransferInfo transferInfo = null;

        if ("POST".equalsIgnoreCase(apiEndpoint.getMethod())) {
            final ContentBody body = createRequest(apiEndpoint, parameterMap);
            if (body != null) {
                // retryRequest and the callback are passed through to the body writer; getResult
                // is read only after the write finishes.
                body.writeTo(httpURLConnection, retryRequest, transferCallback);
                transferInfo = body.getResult();
            }
        }

        // For a GET this read is what actually sends the request.
        return readResponse(httpURLConnection, transferInfo);
    }

    /**
     * Only GET endpoints get a query string, and "?" is always added, so baseUrl must not already
     * contain one; POST parameters go into the body instead.
     */
    private static String buildUrl(final String baseUrl, final ApiEndpoint apiEndpoint, final Map<String, Object> parameterMap) throws Exception {
        final StringBuffer sb = new StringBuffer(baseUrl);
        if ("GET".equalsIgnoreCase(apiEndpoint.getMethod())) {
            if (parameterMap != null && !parameterMap.isEmpty()) {
                sb.append("?");
                sb.append(ContentBody.encodeParams(parameterMap, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a configured but unconnected connection; headers and the request method must be set
     * here because HttpURLConnection rejects them once connected.
     */
    public static HttpURLConnection openConnection(final String baseUrl, final String correlationId, final ApiEndpoint apiEndpoint, final Map<String, Object> parameterMap,
                                                    final int connectionTimeout, final int socketTimeout, Transformer headerTransformer) throws Exception {

        final String url = buildUrl(baseUrl, apiEndpoint, parameterMap);
        final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

        applyHeaders(httpURLConnection, correlationId, headerTransformer);

        httpURLConnection.setConnectTimeout(connectionTimeout);
        httpURLConnection.setReadTimeout(socketTimeout);
        httpURLConnection.setDoInput(true);

        // Caching is turned off both for this connection and as the default for later ones.
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDefaultUseCaches(false);

        httpURLConnection.setRequestMethod(apiEndpoint.getMethod());

        return httpURLConnection;
    }

    /**
     * Connection is set with setRequestProperty, replacing any value, while the other headers use
     * addRequestProperty, which appends another value if the name already exists.
     */
    private static void applyHeaders(HttpURLConnection httpURLConnection, String correlationId, Transformer headerTransformer) throws Exception {
        httpURLConnection.setRequestProperty(HeaderName.CONNECTION.getValue(), "Close");

        httpURLConnection.addRequestProperty("X-SOS-OS", DeviceInfo.getAndroidVersion());
        httpURLConnection.addRequestProperty("X-SOS-Device", DeviceInfo.getDeviceName());
        httpURLConnection.addRequestProperty("X-SOS-Network", NetworkUtils.getNetworkDescription(UploadManager.getContext()));
        httpURLConnection.addRequestProperty("X-SOS-Service", UploadManager.getInfo());
        httpURLConnection.addRequestProperty("X-SOS-Version", UploadManager.currentVersion.getVersionName());

        httpURLConnection.addRequestProperty("X-SOS-Request-Id", correlationId);

        // Extra headers come only from a transformer that is also a HeaderListener; it fills an
        // empty map, and each entry is appended after the fixed headers.
        if(headerTransformer != null && headerTransformer instanceof HeaderListener) {
            Map<String , String> headesMap = new HashMap<String, String>();
            ((HeaderListener)headerTransformer).onHeaders(headesMap);
            for( String key : headesMap.keySet() ) {
                httpURLConnection.addRequestProperty(key, headesMap.get(key));
            }
        }

    }

    /**
     * Grows with the square of the retry count: 0 gives 10000 ms, 3 gives 19000 ms, 4 gives 26000
     * ms, and 5 gives 35000, capped to 30000.
     */
    public static int computeConnectTimeout(int maxRetryCount) {
        int value = 10000 + (int) Math.pow(maxRetryCount, 2) * 1000;
        return value > 30000 ? 30000 : value;
    }

    /**
     * Twice the connect growth on a higher base: 3 retries give 20000 + 9 × 2000 = 38000 ms, 4
     * give 52000, and 5 give 70000, capped to 60000.
     */
    public static int computeReadTimeout(int maxRetryCount) {
        int value = 20000 + (int) Math.pow(maxRetryCount, 2) * 2 * 1000;
        return value > 60000 ? 60000 : value;
    }
}
