package com.peldatia.bandpix.features.base;

/**
 * Result callback interface.
 */
public interface ResultCallback<T> {
    /**
     * Receives the result only. Unlike TaskCallback, it has no separate progress or error method.
     */
    void onResult(T result);
}
