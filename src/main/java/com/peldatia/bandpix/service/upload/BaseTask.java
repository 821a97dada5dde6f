/*
 * Base for upload tasks that run as a Callable and are passed around as Parcelables. It keeps the
 * Context and progress listener in memory only. The subclasses here call getContext for strings,
 * notifications and the app component, so setContext must be called before they run.
 */
package com.peldatia.bandpix.service.upload;

import android.content.Context;
import android.os.Parcelable;
import android.os.RecoverySystem;

import java.util.concurrent.Callable;

public abstract class BaseTask<V> implements Parcelable, Callable<V> {
    private transient RecoverySystem.ProgressListener progressListener;
    private transient Context mContext;

    public RecoverySystem.ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(RecoverySystem.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
}
