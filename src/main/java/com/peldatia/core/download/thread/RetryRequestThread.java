package com.peldatia.core.download.thread;

import android.util.Log;

import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.transfer.library.model.TransferResponse;
import com.peldatia.core.transfer.library.model.request.UploadWorker;

/**
 * Tries the request up to 3 times; getResult() holds the last attempt's response, or null after an
 * exception.
 */
public class RetryRequestThread extends Thread{

	private final static String TAG = "RetryRequestThread";
	private String logPrefix() { return "[--- " + RetryRequestThread.class.getSimpleName() + " ---]"; }
	
	private UploadWorker request;
	private TransferResponse result;
	
	public RetryRequestThread(UploadWorker request) {
		this.request = request;
		result = null;
	}

	public TransferResponse getResult() {
		return result;
	}

	@Override
	public void run() {
		// A failed response sleeps DeviceInfo.getRetryDelayMillis(cnt) even after the third
		// attempt, before the loop ends.
		for ( int cnt = 0 ; cnt < 3 ; cnt++ ) {			
			boolean retrying = false;
			try {
				Log.w(TAG, logPrefix() + "{RetryCount:" + cnt + "}"
						+ "|STARTED|" + " Request = " + ( request == null ? request : request.toString()));
				// A null request throws here, so result becomes null and no retry follows.
				request.setRetrying(true);
				result = request.execute();
				if ( result.isSuccess() ) // Success
					return;
				else {
					long delay = DeviceInfo.getRetryDelayMillis(cnt);
					Log.w(TAG, logPrefix() + " Attempt Retry After " + delay + "(ms) : RetryCount/MaxRetryCount(" + cnt + "/3)");
					Thread.sleep(delay);
					retrying = true;
				}
			} catch (Exception e) {
				Log.e(TAG, logPrefix() + "|ERROR|" + " Exception = " + DeviceInfo.getStackTrace(e));
				result = null;			
				return;
			} finally {
				// An attempt that is about to be retried is not reported as completed
				if ( !retrying ) {
					if ( result == null )
						Log.w(TAG, logPrefix() + "|COMPLETED|" + " RequestResult = " + result);
					else 
						Log.w(TAG, logPrefix() + "|COMPLETED|" + " RequestResult = " + result.toString());
				}
			}
		}
		// Fail
		if ( result == null )
			Log.w(TAG, logPrefix() + "|COMPLETED|" + " RequestResult = " + result);
		else 
			Log.w(TAG, logPrefix() + "|COMPLETED|" + " RequestResult = " + result.toString());
	}
}
