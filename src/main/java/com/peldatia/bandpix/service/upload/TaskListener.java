/*
 * Callbacks for a task's start, cancel, progress, error, success and finish.
 */
package com.peldatia.bandpix.service.upload;

public interface TaskListener {
    void onStart();
    void onCancel();
    void onProgress(int progress);
    void onError(Exception e);
    void onSuccess();
    void onFinish();
}
