package com.peldatia.core.download.thread;

import android.util.Log;

import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.SdkVersion;

public class VersionCheckThread extends Thread {

	private final static String TAG = "VersionCheckThread";
	private String logPrefix() { return "[- " + VersionCheckThread.class.getSimpleName() + " -]"; }

	private SdkVersion oldVersion;
	private SdkVersion newVersion;
	
	public VersionCheckThread(SdkVersion oldVersion, SdkVersion newVersion) {
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
	}
	
	@Override
	public void run() {
		try {
			Log.i(TAG, logPrefix() + "{Old Version : " + oldVersion + ", Version : " + newVersion + "}"
					+ "|STARTED|");		
			// A null old version means first run; only then do the isCached and isCompleted calls
			// happen.
			if ( oldVersion == null ) { // First
				UploadManager.isCached("([^\\s]+(\\.(?i)(gd))$)");
				UploadManager.isCompleted("fcud");
			} else if ( oldVersion.compareTo(newVersion) < 0 ) { // Modify
				UploadManager.getCacheSize();
			}				
		} catch (Exception e) {
			Log.w(TAG, logPrefix() + "{Old Version : " + oldVersion + ", Version : " + newVersion + "}"
					+ "|ERROR|" + " Exception = " + DeviceInfo.getStackTrace(e));
		} finally {
			Log.i(TAG, logPrefix() + "{Old Version : " + oldVersion + ", Version : " + newVersion + "}"
					+ "|COMPLETED|");
		}
	}
}
