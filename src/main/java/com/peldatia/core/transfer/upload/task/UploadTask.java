/*
 * Runs one UploadWorker as a FutureTask that yields a TransferResponse, and reports its lifecycle
 * to an optional UploadTaskListener. The constructor reports queued, run reports running just
 * before the work and done afterwards, and cancel reports cancelled only when it succeeds. With a
 * null listener the class behaves like a plain FutureTask.
 */
package com.peldatia.core.transfer.upload.task;

import com.peldatia.core.transfer.library.model.TransferResponse;
import com.peldatia.core.transfer.library.model.request.UploadWorker;
import com.peldatia.core.upload.task.listener.UploadTaskListener;

import java.util.concurrent.FutureTask;

public class UploadTask extends FutureTask<TransferResponse> {
    private UploadWorker body;
    private final UploadTaskListener listener;

    public UploadTask(UploadWorker body, UploadTaskListener listener) {
        super(body);
        this.body = body;
        this.listener = listener;

        if (this.listener != null) this.listener.notifyQueued(this);
    }

    public UploadWorker getBody() {
        return this.body;
    }

    /**
     * Cancels through FutureTask directly, so the listener hears nothing; the tracker uses this to
     * stop sibling tasks without firing onCancelled.
     */
    public boolean cancelTask(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean canceled = super.cancel(mayInterruptIfRunning);
        if (canceled && this.listener != null) this.listener.notifyCancelled(this);
        return canceled;
    }

    @Override
    public void run() {
        // A task cancelled before it starts skips both notifyRunning and the work, but the finally
        // block still sends notifyDone, where get then throws CancellationException.
        try {
            if (!isCancelled()) {
                if (this.listener != null) this.listener.notifyRunning(this);
                super.run();
            }
        } finally {
            if (this.listener != null) this.listener.notifyDone(this);
        }
    }
}
