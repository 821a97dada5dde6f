package com.peldatia.bandpix.features.base;

/**
 * Callback to be invoked when a task completes.
 *
 * @param <T> the result type of method.
 */
public interface TaskCallback<T> {
    /**
     * Called current progress of task.
     *
     * @param progress progress of task.
     */
    void onProgress(int progress);

    /**
     * Called when task completes without any error.
     *
     * @param result result of task.
     */
    void onSuccess(T result);

    /**
     * Called when task completes with some error.
     *
     * @param error caused error of task.
     */
    void onError(Throwable error);
}
