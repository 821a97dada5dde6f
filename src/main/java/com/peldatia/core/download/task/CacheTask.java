package com.peldatia.core.download.task;

import android.util.Log;

import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.callback.Transformer;
import com.peldatia.core.transfer.library.model.ClientInfo;
import com.peldatia.core.transfer.library.model.ServerInfo;
import com.peldatia.core.transfer.library.model.ServerSettings;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.SdkVersion;
import com.peldatia.core.upload.model.UploadMode;

import java.io.File;

/**
 * Runs one geo-IP refresh followed by one upload on whatever thread executes it; the fields only
 * carry the constructor arguments through to those two calls.
 */
public class CacheTask implements Runnable {

	private static final String TAG = "CacheTask";
	
	private File cacheFile;
	private ServerInfo config;
	private SdkVersion version;
	private ClientInfo storage;
	private ServerSettings downloader;
	private String key;
	private MediaType listener;
	private UploadMode callback;
	private ParallelismMode observer; 
	private int retryCount;
	private long timeout;
	private int maxSize;
	private int flags;
	private Transformer options;
	private TransferCallback cacheEntry;
	
	public CacheTask(File cacheFile, ServerInfo config, SdkVersion version
			, ClientInfo storage, ServerSettings downloader, String key
			, MediaType listener, UploadMode callback, ParallelismMode observer
			, int retryCount, long timeout, int maxSize, int flags
			, Transformer options, TransferCallback cacheEntry) {
		this.cacheFile = cacheFile;
		this.config = config;
		this.version = version;
		this.storage = storage;
		this.downloader = downloader;
		this.key = key;
		this.listener = listener;
		this.callback = callback;
		this.observer = observer;
		this.retryCount = retryCount;
		this.timeout = timeout;
		this.maxSize = maxSize;
		this.flags = flags;
		this.options = options;
		this.cacheEntry = cacheEntry;
	}

	@Override
	public void run() {
		try {
			// The refresh receives the same downloader whose getUdServer() is read on the next
			// line, so the upload sees that server as it stands after the refresh.
			UploadManager.refreshGeoIpLocation(config, cacheFile, storage, downloader, maxSize, flags, options);
			UploadManager.upload(cacheFile, version, storage, downloader.getUdServer(), key
					, listener, callback, observer, retryCount, timeout, maxSize, flags
					, options, cacheEntry);
		} catch (Exception e) {
			// A failure in the refresh skips the upload, and exceptions are only logged here;
			// cacheEntry is not notified from this catch.
			Log.e(TAG, DeviceInfo.getStackTrace(e));
		}
	}
}
