package com.peldatia.core.callback;

/**
 * Package-private, so onFail reaches callers only through public subclasses such as
 * TransferCallback.
 */
abstract class ErrorListener {

    /**
     * @param e the Exception
     */
    public abstract void onFail(Exception e);
}
