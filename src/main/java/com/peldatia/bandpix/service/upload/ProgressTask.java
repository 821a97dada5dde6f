/*
 * Wraps another BaseTask to report its lifecycle and progress to a TaskListener. call hooks a
 * progress listener into the wrapped task, runs it, and reports the outcome as onStart followed by
 * onSuccess, onCancel or onFailure, with onFinish last in every case. Only the wrapped task is
 * parcelled, so the listener and progress state start empty on each copy.
 */
package com.peldatia.bandpix.service.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RecoverySystem;
import android.util.Log;

public class ProgressTask<V> extends BaseTask<V> {

	private final BaseTask<V> task;
	private transient TaskListener listener;
	private transient boolean reporting;
	private transient int lastProgress;

	protected ProgressTask(Parcel in) {
		this.task = in.readParcelable(BaseTask.class.getClassLoader());
	}

	public ProgressTask(BaseTask<V> task) {
		this.task = task;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Exceptions are rethrown after being reported so the executor's Future still sees the
	 * failure. Reporting is switched off first, so progress ticks that arrive after an error or
	 * cancel are not delivered.
	 */
	@Override
	public V call() throws Exception {
		reporting = true;
		try {
			onStart();
			task.setProgressListener(progressListener);
			V result = task.call();
			onSuccess();
			return result;
		} catch (InterruptedException e) {
			reporting = false;
			onCancel();
			throw e;
		} catch (Exception e) {
			reporting = false;
			onFailure(e);
			throw e;
		} finally {
			onFinish();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ProgressTask other = (ProgressTask) o;
		return task.equals(other.task);
	}

	@Override
	public int hashCode() {
		return task.hashCode();
	}

	protected void onFailure(Exception e) {
		Log.e("TASK", "onFailure", e);
		if(listener != null) {
			listener.onError(e);
		}
	}
	protected void onCancel() {
		Log.d("TASK", "onCancel");
		if(listener != null){
			listener.onCancel();
		}
	}
	protected void onFinish() {
		Log.d("TASK", "onFinish");
		if(listener != null) {
			listener.onFinish();
		}
	}
	protected void onProgress(int percent) {
		Log.d("TASK", "onProgress:" + percent);
		if(listener != null){
			listener.onProgress(percent);
		}
	}
	protected void onStart() {
		Log.d("TASK", "onStart");
		if(listener != null){
			listener.onStart();
		}
	}
	protected void onSuccess() {
		Log.d("TASK", "onSuccess");
		if(listener != null){
			listener.onSuccess();
		}
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		task.setContext(context);
	}

	protected transient RecoverySystem.ProgressListener progressListener = new RecoverySystem.ProgressListener() {
		@Override
		public void onProgress(int percent) {
			// Repeats of the last value are dropped; lastProgress starts at 0, so a first report
			// of 0 is never passed on.
			if (percent == lastProgress) {
				return;
			}
			lastProgress = percent;
			if (reporting) {
				ProgressTask.this.onProgress(percent);
			}
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(task, flags);
	}

	public static final Parcelable.Creator<ProgressTask> CREATOR = new Parcelable.Creator<ProgressTask>() {
		public ProgressTask createFromParcel(Parcel in) {
			return new ProgressTask(in);
		}

		public ProgressTask[] newArray(int size) {
			return new ProgressTask[size];
		}
	};
}
