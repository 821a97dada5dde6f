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
	
	private File workspace;
	private ServerInfo environment;
	private SdkVersion version;
	private ClientInfo serviceInfo;
	private ServerSettings geoIpLocation;
	private String localFilePath;
	private MediaType mediaType;
	private UploadMode uploadMode;
	private ParallelismMode parallelismMode; 
	private int uploadTypeBaseSize;
	private long chunkSize;
	private int maxRetryCount;
	private int bufferSize;
	private Transformer listener;
	private TransferCallback callback;
	
	public CacheTask(File workspace, ServerInfo environment, SdkVersion version
			, ClientInfo serviceInfo, ServerSettings geoIpLocation, String localFilePath
			, MediaType mediaType, UploadMode uploadMode, ParallelismMode parallelismMode
			, int uploadTypeBaseSize, long chunkSize, int maxRetryCount, int bufferSize
			, Transformer listener, TransferCallback callback) {
		this.workspace = workspace;
		this.environment = environment;
		this.version = version;
		this.serviceInfo = serviceInfo;
		this.geoIpLocation = geoIpLocation;
		this.localFilePath = localFilePath;
		this.mediaType = mediaType;
		this.uploadMode = uploadMode;
		this.parallelismMode = parallelismMode;
		this.uploadTypeBaseSize = uploadTypeBaseSize;
		this.chunkSize = chunkSize;
		this.maxRetryCount = maxRetryCount;
		this.bufferSize = bufferSize;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// The refresh receives the same geoIpLocation whose getUdServer() is read on the next
			// line, so the upload sees that server as it stands after the refresh.
			UploadManager.refreshGeoIpLocation(environment, workspace, serviceInfo, geoIpLocation, maxRetryCount, bufferSize, listener);
			UploadManager.upload(workspace, version, serviceInfo, geoIpLocation.getUdServer(), localFilePath
					, mediaType, uploadMode, parallelismMode, uploadTypeBaseSize, chunkSize, maxRetryCount, bufferSize
					, listener, callback);
		} catch (Exception e) {
			// A failure in the refresh skips the upload. The callback hears of every failure, so
			// its caller stops waiting; one that upload already reported is reported again.
			Log.e(TAG, DeviceInfo.getStackTrace(e));
			if (callback != null) {
				callback.onFailure(e);
			}
		}
	}
}
