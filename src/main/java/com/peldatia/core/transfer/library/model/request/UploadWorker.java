/*
 * Sends one upload-API request over HTTP and retries it on transient failures. execute builds the
 * URL from the endpoint and udServer, and builds the parameters from the body; either can be
 * rewritten by the interceptor. HttpRequestExecutor then opens the connection and runs it, and the
 * response is validated, parsed and verified. For upload endpoints, the result is also written to
 * the metadata cache before a TransferResponse is returned. Retry state is kept in fields that
 * persist between attempts: the attempt count, the timeouts and the retrying flag. The class is a
 * Callable so it can be submitted to an executor.
 */
package com.peldatia.core.transfer.library.model.request;

import android.util.Log;

import com.peldatia.bandpix.AppConfig;

import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.model.CodedException;
import com.peldatia.core.upload.body.BaseUploadBody;
import com.peldatia.core.upload.body.ChunkBody;
import com.peldatia.core.upload.response.ServerResponse;
import com.peldatia.core.upload.response.UploadResult;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.callback.Transformer;
import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.cache.HttpRequestExecutor;
import com.peldatia.core.cache.MetaDataCache;
import com.peldatia.core.transfer.library.model.TransferResponse;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class UploadWorker implements Callable {
    private static final String TAG = "UploadWorker";

    /**
     * A random UUID made once per worker and reused by every attempt, both for the connection and
     * in log lines.
     */
    private String requestId;

    private File cacheRootDir;

    private ApiEndpoint requestType;

    private BaseUploadBody parameter;

    private String udServer;

    /**
     * This is the number of retries allowed after the first attempt, not the total number of
     * attempts.
     */
    private int maxRetryCount;

    private int retryCount;

    private Transformer httpRequestInterceptor;

    private TransferCallback retryListener;

    /**
     * The connect and read timeouts start at 10 and 20 seconds. Retry handling may widen them, and
     * they are not reset when execute runs again, unlike retryCount.
     */
    private int connectTimeout;

    private int readTimeout;

    /**
     * It is false for the first attempt and becomes true after a failed attempt. It is passed to
     * HttpRequestExecutor.execute so later attempts are sent as retries, and setRetrying can set
     * it from outside.
     */
    private boolean retrying;

    public UploadWorker(File cacheRootDir, ApiEndpoint requestType, BaseUploadBody parameter, String udServer,
                        int maxRetryCount, Transformer httpRequestInterceptor, TransferCallback retryListener) {
        this.requestId = UUID.randomUUID().toString();
        this.cacheRootDir = cacheRootDir;
        this.requestType = requestType;
        this.parameter = parameter;
        this.udServer = udServer;
        this.maxRetryCount = maxRetryCount;
        this.retryCount = 0;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.retryListener = retryListener;
        this.connectTimeout = 10000;          // 10 sec
        this.readTimeout = 20000;             // 20 sec
        this.retrying = false;
    }

    private String getUrl() throws Exception {
        // The host is udServer, with protocol, port and path taken from the endpoint, unless the
        // bandpix.server setting points servers elsewhere. A non-null interceptor may rewrite the
        // whole URL string.
        URL url = new URL(AppConfig.server(new URL(this.requestType.getProtocol(), udServer, this.requestType.getPort(), getUri()).toString()));
        if (this.httpRequestInterceptor != null) {
            return this.httpRequestInterceptor.process(url.toString());
        } else {
            return url.toString();
        }
    }

    public String getUdServer() {
        return udServer;
    }

    public ApiEndpoint getRequestType() {
        return requestType;
    }

    public TransferResponse execute() throws Exception {
        HttpURLConnection connection = null;
        TransferResponse transferResponse;

        Log.d(TAG, getLogPrefix() + "|STARTED|");
        // The attempt count restarts for each execute call, so one worker can be run again.
        retryCount = 0;
        while (true) {
            try {
                // Interruption is checked before connecting, after the response arrives and after
                // parsing. This lets a cancelled task stop between steps instead of finishing the
                // request and updating the cache.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // getParameters is called here and again for execute, so an interceptor's
                // processMap runs twice per attempt.
                connection = HttpRequestExecutor.openConnection(getUrl(), requestId, requestType, getParameters(), connectTimeout, readTimeout, httpRequestInterceptor);

                ServerResponse serverResponse = HttpRequestExecutor.execute(connection, requestId, requestType, getParameters(), retrying, retryListener);
                Log.d(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "} Response = " + serverResponse.toString());
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // The order matters: the status code is checked before the body is parsed, and the
                // result is verified against the endpoint with the default geo-IP applied before
                // it is logged or cached.
                serverResponse.validateStatusCode();
                UploadResult uploadResult = serverResponse.parseResult();
                uploadResult.verifyResponse(requestType).applyDefaultGeoIp();
                Log.d(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "} ResponseBody = " + uploadResult.toString());
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD) {
                    // For these two endpoints, parameter must be a ChunkBody, or this cast fails.
                    MetaDataCache.updateMetaData(cacheRootDir, (ChunkBody) parameter, uploadResult.getResult());
                }
                transferResponse = new TransferResponse(requestType, uploadResult, serverResponse.getFileDataTransferInfo());

                // break skips the retryCount++ at the bottom of the loop, so after success
                // getRetryCount equals the number of failed attempts.
                break;
            } catch (InterruptedException exception) {
                Log.w(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + DeviceInfo.getStackTrace(exception));
                throw exception;
            } catch (CodedException exception) {
                Log.w(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + DeviceInfo.getStackTrace(exception));
                throw exception;
            } catch (Exception exception) {
                // The check comes before the wait, so maxRetryCount 3 allows attempts at
                // retryCount 0, 1, 2 and 3. That is four attempts in total, with the fourth
                // failure rethrown; maxRetryCount 0 allows exactly one attempt.
                if (retryCount >= maxRetryCount) {
                    Log.e(TAG, getLogPrefix() + "|ERROR| Exception = " + DeviceInfo.getStackTrace(exception));
                    throw exception;
                }
                // widen the timeout that caused the failure before the next attempt
                if (exception instanceof ConnectException) {
                    connectTimeout = HttpRequestExecutor.computeConnectTimeout(retryCount);
                }
                if (exception instanceof SocketTimeoutException) {
                    readTimeout = HttpRequestExecutor.computeReadTimeout(retryCount);
                }
                // The delay comes from DeviceInfo for the current count, and the listener hears of
                // the retry before the thread sleeps.
                long retryDelay = DeviceInfo.getRetryDelayMillis(retryCount);
                if (retryListener != null) {
                    retryListener.onRetry(retryCount);
                }
                Log.w(TAG, getLogPrefix() + " Attempt Retry After " + retryDelay + "(ms) With ConnectTimeout|ReadTimeout["
                        + connectTimeout + "|" + readTimeout + "](ms) : RetryCount/MaxRetryCount(" + retryCount + "/" + maxRetryCount
                        + ") Caused By Exception = " + DeviceInfo.getStackTrace(exception));
                // If the thread is interrupted during this sleep, the InterruptedException leaves
                // execute straight from the catch block, and finally still runs.
                Thread.sleep(retryDelay);
                retrying = true;
            } finally {
                // Runs after every attempt, successful or not. Setting connection to null means a
                // later attempt that fails before opening a new connection will not disconnect the
                // old one a second time.
                if (connection != null) {
                    connection.disconnect();
                    Log.d(TAG, getLogPrefix() + "|DISCONNECTED|");
                    connection = null;
                }
                Log.d(TAG, getLogPrefix() + "|COMPLETED|");
            }
            retryCount++;
        }

        return transferResponse;
    }

    public String getRequestId() {
        return requestId;
    }

    public BaseUploadBody getParameter() {
        return parameter;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Returns null when there is no body. Otherwise it returns the body's params, passed through
     * the interceptor's processMap when one is set.
     */
    public Map<String, Object> getParameters() throws Exception {
        if (this.parameter == null) {
            return null;
        }

        if (this.httpRequestInterceptor != null) {
            return this.httpRequestInterceptor.processMap(this.parameter.getParams());
        } else {
            return this.parameter.getParams();
        }
    }

    public String getLogPrefix() {
        // For upload endpoints, the unit index is appended to the prefix, which again requires
        // parameter to be a ChunkBody.
        StringBuffer logPrefix = new StringBuffer(UploadWorker.class.getSimpleName()
                + "[" + requestId + "]" + requestType);
        if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD) {
            logPrefix.append("(UnitIndex:" + ((ChunkBody) parameter).getUnitIndex() + ")");
        }
        return logPrefix.toString();
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    @Override
    public Object call() throws Exception {
        // Forwards to execute so the worker can run on an ExecutorService and hand back its
        // TransferResponse through the Future.
        return execute();
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The geo-IP update returns its URI as it stands, before parameter is touched, so that
     * endpoint works with a null body.
     */
    public String getUri() {
        String uri = requestType.getUri();

        if (requestType == ApiEndpoint.GEOIPLOCATION_UPDATE) {
            return uri;
        }

        // For every other endpoint, the endpoint URI is used as a format template and filled with
        // the body's content type, so parameter must be non-null here.
        return String.format(requestType.getUri(), parameter.getContentType());
    }

    @Override
    public String toString() {
        return UploadWorker.class.getSimpleName() + "{" +
                "requestId=" + requestId +
                ", cacheRootDir=" + cacheRootDir +
                ", requestType=" + requestType +
                ", parameter=" + parameter +
                ", udServer=" + udServer +
                ", maxRetryCount=" + maxRetryCount +
                ", retryCount=" + retryCount +
                ", httpRequestInterceptor=" + httpRequestInterceptor +
                "}";
    }
}
