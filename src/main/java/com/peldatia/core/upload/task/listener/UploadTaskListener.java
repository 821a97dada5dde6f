/*
 * Receives the four lifecycle events of an upload task through final synchronized notify methods.
 * Each one forwards to an empty protected hook that subclasses override. Because all of them lock
 * the same listener instance, hooks reached through them run one at a time.
 */
package com.peldatia.core.upload.task.listener;

import com.peldatia.core.transfer.upload.task.UploadTask;

public abstract class UploadTaskListener {
    
	public final synchronized void notifyQueued(UploadTask task) {
		onQueued(task);
	}
	protected void onQueued(UploadTask task) {
    }
	
    public final synchronized void notifyRunning(UploadTask task) {
    	onRunning(task);
    }
	protected void onRunning(UploadTask task) {
    }
    
    public final synchronized void notifyCancelled(UploadTask task) {
    	onCancelled(task);
    }
    protected void onCancelled(UploadTask task) {
    }
    
    public final synchronized void notifyDone(UploadTask task) {
    	onDone(task);
    }
    protected void onDone(UploadTask task) {
    }
}
