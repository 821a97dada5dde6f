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
			// A null old version means first run; only then are the stale .gd files and the fcud
			// directory of older SDK versions deleted. An upgrade deletes the cached metadata files.
			if ( oldVersion == null ) { // First
				UploadManager.clearMatchingCache("([^\\s]+(\\.(?i)(gd))$)");
				UploadManager.deleteCacheDirectory("fcud");
			} else if ( oldVersion.compareTo(newVersion) < 0 ) { // Modify
				UploadManager.clearMetaData();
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
