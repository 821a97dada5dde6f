package com.peldatia.core.callback;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.core.transfer.upload.task.UploadTask;

import java.util.List;

/**
 * Transfer callback
 */
public abstract class TransferCallback extends ErrorListener {

    /**
     * Callback when starting upload.
     */
    public void onStart() {
    }

    /**
     * Callback when pausing upload.
     */
    public void onPause() {
    }

    /**
     * Callback when resuming upload.
     */
    public void onResume() {
    }

    /**
     * Callback when waiting before a retry.
     *
     * @param milliseconds the waiting time in milliseconds
     */
    public void onWait(long milliseconds) {
    }

    /**
     * Empty by default, like the other non-abstract hooks, so subclasses override only the events
     * they need.
     */
    public void onUnitProgress(int currentUnitIndex, int totalUnitCount, TransferInfo transferInfo) {
    }

    /**
     * Notify upload progress
     *
     * @param currentChunkCount the current uploaded chunk count
     * @param totalChunkCount   the total chunk count of this unit
     * @param currentUploaded   the bytes of uploaded body
     * @param totalSize         the body size
     */
    public final synchronized void notifyProgress(long currentChunkCount, long totalChunkCount, int currentUploaded, int totalSize) {
        // Synchronized and final, so progress from concurrent upload threads reaches onProgress
        // one call at a time. Subclasses override onProgress instead.
        onProgress(currentChunkCount, totalChunkCount, currentUploaded, totalSize);
    }

    /**
     * Callback when a specific unit upload is failed.
     *
     * @param apiEndpoint          the selected upload api type for this unit upload
     * @param statusCode           the status code of unit upload result
     * @param requestContentLength the content length of the request
     * @param e                    the Exception
     */
    public void onUnitFailure(ApiEndpoint apiEndpoint, int statusCode, long requestContentLength, Exception e) {
    }

    /**
     * @param uploadMode      the upload mode
     * @param parallelismMode the parallelism mode
     * @param eTag            the eTag
     */
    public void onResult(UploadMode uploadMode, ParallelismMode parallelismMode, String eTag) {
    }

    /**
     * If whole units of this file is successfully uploaded.
     *
     * @param uploadedFile the result
     * @param transferInfo the transfer info
     */
    public void onSuccess(UploadedFile uploadedFile, TransferInfo transferInfo) {
    }

    /**
     * Callback when error occurs.
     *
     * @param statusCode 서버에서 내려온 StatusCode
     * @param e          the Exception
     */
    public abstract void onError(String statusCode, Exception e);

    /**
     * Callback when progress.
     *
     * @param currentChunkCount the current uploaded chunk count
     * @param totalChunkCount   the total chunk count of this unit
     * @param currentUploaded   the bytes of uploaded body
     * @param totalSize         the body size
     */
    protected void onProgress(long currentChunkCount, long totalChunkCount, int currentUploaded, int totalSize) {
    }

    /**
     * Callback when failing to complete upload operation.
     *
     * @param e the Exception
     */
    public abstract void onFailure(Exception e);

    /**
     * Receives the unit task list. The default does nothing.
     */
    public void onUnits(List<UploadTask> taskList) {
    }

    /**
     * Callback when Retrying.
     */
    public void onRetry(int retryCount) {
    }

    /**
     * Abstract along with onError, onFailure and the inherited onFail, so every concrete subclass
     * must implement all four.
     */
    public abstract void onException(Exception e);
}
