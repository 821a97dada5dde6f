/*
 * Merges the chunk tasks of one upload into single callback events. Each task built with this
 * tracker registers through onQueued, and onDone adds each finished unit's bytes and time to
 * shared totals. The first unit that reports success ends the upload with onSuccess. If every unit
 * finishes without success, one recheck picks onSuccess or onError. A worker exception cancels the
 * siblings and reports onError.
 */
package com.peldatia.core.upload.task.listener;

import android.util.Log;

import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.transfer.library.model.TransferResponse;
import com.peldatia.core.transfer.library.model.request.UploadWorker;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ErrorCode;
import com.peldatia.core.upload.model.LogCategory;
import com.peldatia.core.transfer.upload.task.UploadTask;
import com.peldatia.core.download.thread.RetryRequestThread;
import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.cache.ErrorLogParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadTaskTracker extends UploadTaskListener {
    private static final String TAG = "UploadTaskTracker";

    private int unitCount;
    /**
     * Set once any unit succeeds; after that, failed units and exceptions produce no further
     * progress or error callbacks.
     */
    private AtomicBoolean uploadSucceeded;
    private AtomicBoolean startNotified;
    private AtomicBoolean successNotified;
    private AtomicBoolean failureNotified;
    private AtomicBoolean cancelNotified;
    private AtomicInteger remainingCount;
    private List<UploadTask> tasks;
    private TransferInfo aggregatedResult;
    private TransferCallback callback;

    public UploadTaskTracker(int unitCount, TransferCallback callback) {
        this.unitCount = unitCount;
        this.uploadSucceeded = new AtomicBoolean(false);
        this.startNotified = new AtomicBoolean(false);
        this.successNotified = new AtomicBoolean(false);
        this.failureNotified = new AtomicBoolean(false);
        this.cancelNotified = new AtomicBoolean(false);
        this.remainingCount = new AtomicInteger(unitCount);
        this.tasks = Collections.synchronizedList(new ArrayList<UploadTask>());
        this.aggregatedResult = new TransferInfo();
        this.callback = callback;
    }

    /**
     * Cancelled siblings that still reach onDone meet a CancellationException there, which is
     * ignored.
     */
    private void cancelAll() {
        for (final UploadTask task : this.tasks) {
            task.cancelTask(true);
        }
    }

    /**
     * join blocks while holding the listener lock when called from notifyDone, so other tasks'
     * notifications wait. An interrupted wait is only logged, and a null result counts as failure.
     */
    private TransferResponse recheck(UploadWorker body) {
        final RetryRequestThread t = new RetryRequestThread(body);
        try {
            t.start();
            t.join();
        } catch (Exception e) {
            Log.w(TAG, "Rechecking Upload Error. Exception = " + DeviceInfo.getStackTrace(e));
        }
        return t.getResult();
    }
    
    @Override
    public void onQueued(UploadTask task) {
        this.tasks.add(task);
        if (this.tasks.size() == this.unitCount){
            if (this.callback != null) this.callback.onUnits(tasks);
        }
    }

    @Override
    public void onRunning(UploadTask task) {
        if (!this.startNotified.getAndSet(true)) {
            if (this.callback != null) this.callback.onRetry(this.unitCount);
        }
    }

    @Override
    public void onCancelled(UploadTask task) {
        if (!this.cancelNotified.getAndSet(true)) {
            if (this.callback != null) this.callback.onResume();
        }
    }

    @Override
    protected void onDone(UploadTask uploadTask) {
        try {
            // The task has already finished when notifyDone runs from its finally block, so get
            // does not wait.
            final TransferResponse uploadResponse = uploadTask.get();
            final TransferInfo fileDataTransferInfo = uploadResponse.getFileDataTransferInfo();
            
            this.aggregatedResult.addTransferByteSize(fileDataTransferInfo.getTransferByteSize());
            this.aggregatedResult.addTransferTimeMillis(fileDataTransferInfo.getTransferTimeMillis());
            
            if (!uploadResponse.isSuccess()) {
                if (!this.uploadSucceeded.get()) {
                    if (this.callback != null) {
                        // Each failed unit adds one step of progress: with 4 units, the third
                        // failure drops remaining to 1 and reports 3 of 4.
                        this.callback.onUnitProgress(this.unitCount - this.remainingCount.decrementAndGet(), this.unitCount, fileDataTransferInfo);

                        // Zero remaining means no unit succeeded, so the last unit's body is
                        // rechecked once.
                        if (this.remainingCount.get() == 0) {
                            final TransferResponse checkedResult = recheck(uploadTask.getBody());
                            if (checkedResult != null && checkedResult.isSuccess()) {
                                this.callback.onSuccess(checkedResult.getResult(), this.aggregatedResult);
                            } else {
                                Log.e(TAG, ErrorCode.NO_SUCCESS_RESPONSE.getDescription());
                                this.callback.onError(uploadTask.getBody().getRequestId(), new IllegalStateException(ErrorCode.NO_SUCCESS_RESPONSE.getErrorCodeText()));
                            }
                        }
                    }
                }
            } else {
                Log.i(TAG, "========== [ UPLOAD SUCCESS ] ==========");

                this.uploadSucceeded.set(true);

                if (!this.successNotified.getAndSet(true)) {
                    // Fills in the progress of outstanding units: with 4 units and 2 already
                    // counted, remaining drops from 2 to 1 and the loop reports 3 of 4, then 4 of
                    // 4, before onSuccess.
                    int remaining = this.remainingCount.decrementAndGet();
                    for (int i = remaining; i >= 0; i--) {
                        if (this.callback != null) this.callback.onUnitProgress(this.unitCount - i, this.unitCount, fileDataTransferInfo);
                    }
                    if (this.callback != null) this.callback.onSuccess(uploadResponse.getResult(), this.aggregatedResult);
                }
            }
        } catch (final CancellationException e) {
        } catch (final InterruptedException e) {
        } catch (final ExecutionException e) {
            // Before any success, each worker exception cancels all tasks and dispatches an error
            // log, but only the first one reaches onError; after a success, exceptions are only
            // logged.
            if (!this.uploadSucceeded.get()) {
                Log.e(TAG, DeviceInfo.getStackTrace(e));
                cancelAll();
                if (!this.failureNotified.getAndSet(true)) {
                    if (this.callback != null) this.callback.onError(uploadTask.getBody().getRequestId(), e);
                }
                UploadManager.dispatchLog(LogCategory.ERROR, ErrorLogParams.errorLogParams(uploadTask.getBody(), e));
            } else {
                Log.w(TAG, DeviceInfo.getStackTrace(e));
            }
        }
    }
}
