/*
 * Static entry point that runs file uploads once it has been configured. initialize validates its
 * arguments and stores them in shared static fields, builds one cached pool plus sequential and
 * parallel executors for normal and chunk uploads, loads or seeds the cached server-location
 * settings, and starts a version check. uploadFileAsync checks preconditions and hands a copy of
 * the current settings to a CacheTask on a new thread. upload picks the concrete mode, gets an id
 * for the upload, builds one worker per unit not yet sent, and puts the jobs on the executor for
 * that mode. Most public methods need initialize to have run first, because serviceInfo, executor
 * and the executor maps are set only there.
 */
package com.peldatia.core.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldatia.core.cache.CacheFiles;
import com.peldatia.core.cache.DeviceInfo;
import com.peldatia.core.cache.ErrorLogParams;
import com.peldatia.core.cache.FileUtils;
import com.peldatia.core.cache.MetaDataCache;
import com.peldatia.core.cache.NetworkUtils;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.callback.Transformer;
import com.peldatia.core.transfer.library.model.ClientInfo;
import com.peldatia.core.transfer.library.model.ServerInfo;
import com.peldatia.core.transfer.library.model.ServerSettings;
import com.peldatia.core.transfer.library.model.request.UploadTask;
import com.peldatia.core.transfer.library.model.request.UploadWorker;
import com.peldatia.core.upload.body.ChunkBody;
import com.peldatia.core.upload.body.FileBody;
import com.peldatia.core.upload.body.FormBody;
import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.model.ErrorCode;
import com.peldatia.core.upload.model.LogCategory;
import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.SdkVersion;
import com.peldatia.core.upload.model.ServerEnvironment;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.core.upload.task.listener.UploadTaskTracker;
import com.peldatia.core.download.task.CacheTask;
import com.peldatia.core.download.thread.VersionCheckThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class UploadManager {
	private static final String TAG = "UploadManager";
	/**
	 * Compared with the version read from the cache in runUpgrader; a cached version lower than
	 * this, or no cached version, starts the upgrade thread.
	 */
	public static final SdkVersion currentVersion = SdkVersion.V_1_1_0;
	private static Context context = null;
	private static boolean initialized = false;
	/**
	 * Only the release environment takes the server lookup path in refreshGeoIpLocation; any other
	 * environment supplies its own country code and server in createGeoIpLocation.
	 */
	private static volatile ServerInfo environment = null;
	private static File cacheRootDirectory = null;
	private static volatile ClientInfo serviceInfo = null;
	/**
	 * Cached server-location settings held in memory; saveGeoIpLocation updates it first and then
	 * writes it to disk, and dispatchLog takes its server from it.
	 */
	private static volatile ServerSettings geoIpLocation = null;
	private static int bufferSize = 1024;
	/**
	 * Default 5 * 1024 * 1024 = 5242880 bytes; initialize replaces it only with a positive value.
	 */
	private static volatile long chunkSize = 5 * 1024 * 1024;
	private static int maxRetryCount = 3;
	/**
	 * Files up to this many bytes use NORMAL when the mode is AUTO. The default is 5242880.
	 */
	private static int uploadTypeBaseSize = 5 * 1024 * 1024;
	private static volatile Transformer listener = null;
	private static int normalThreadCount = 2;
	private static int chunkThreadCount = 2;
	/**
	 * Cached pool that runs one-off requests: log dispatch, chunk preparation and server-location
	 * refresh. Those requests are kept off the upload executors below.
	 */
	private static ExecutorService executor = null;
	/**
	 * Each map holds only SEQUENTIAL, a single thread, and PARALLEL, a fixed pool. Looking up AUTO
	 * would return null, so AUTO has to be resolved before getExecutor is called.
	 */
	private static Map<ParallelismMode, ExecutorService> normalExecutors = null;
	private static Map<ParallelismMode, ExecutorService> chunkExecutors = null;

	private UploadManager() {
	}

	/**
	 * The upgrade runs on its own thread, so the new version is written while it is still running.
	 * Because the write is in finally, a failed read or a failed thread start still records
	 * currentVersion, and the next startup does not retry the upgrade.
	 */
	private static void runUpgrader() {
		try {
			//  1. Read Version Info From Cache File.
			SdkVersion oldVersion = readVersion();
			//  2. Running Upgrader.
			if (oldVersion == null || oldVersion.compareTo(currentVersion) < 0) {
				new VersionCheckThread(oldVersion, currentVersion).start();
			}
		} catch (final Exception e) {
			Log.w(UploadManager.TAG, "Running Upgrader Error. Exception = " + DeviceInfo.getStackTrace (e));
		} finally {
			//  Finally. Write Version Info.
			saveVersion(currentVersion);
		}
	}

	private static SdkVersion readVersion() {
		return MetaDataCache.loadSosVersionInfo (cacheRootDirectory, bufferSize);
	}

	/**
	 * These getters read serviceInfo, which is null until initialize succeeds.
	 */
	public static String getInfo() {
		return serviceInfo.getInfo ();
	}

	public static String getServiceCode() {
		return serviceInfo.getCode ();
	}

	public static String getServiceVersion() {
		return serviceInfo.getVersion ();
	}

	public static String getServiceUserId() {
		return serviceInfo.getUserId ();
	}

	private static boolean hasServiceUserId() {
		return !TextUtils.isEmpty(serviceInfo.getUserId ());
	}

	/**
	 * Replaces the stored settings with defaults that have a 3000 ms expiry, rather than the one
	 * hour used when initialize seeds them. Any failure is only logged.
	 */
	public static void updateGeoIpLocation() {
		try {
			saveGeoIpLocation (cacheRootDirectory, serviceInfo, createGeoIpLocation (environment, 3000));
		} catch (Exception e) {
			Log.w(UploadManager.TAG, "Setting GeoIpLocation By SOS Error. Exception = " + DeviceInfo.getStackTrace (e));
		}
	}

	/**
	 * Like the other cache-clearing methods, this throws IllegalStateException before initialize,
	 * instead of reporting through a callback.
	 */
	public static int clearMetaData() throws Exception {
		if (!initialized) {
			Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription ());
			throw new IllegalStateException (ErrorCode.INIT_REQUIRED.getErrorCodeText ());
		}
		return MetaDataCache.clearMetaData (UploadManager.cacheRootDirectory);
	}

	/**
	 * Used only when the parallelism is AUTO: CHUNK gives PARALLEL, and NORMAL gives SEQUENTIAL.
	 */
	private static ParallelismMode toExecutionType(final UploadMode uploadType) {
		return uploadType == UploadMode.CHUNK ? ParallelismMode.PARALLEL : ParallelismMode.SEQUENTIAL;
	}

	private static ServerSettings createGeoIpLocation(final ServerInfo environment, final long expiryTimeInMillis) {
		final ServerSettings location = new ServerSettings ();
		location.setExpiryTimeInMillis (expiryTimeInMillis);
		// For the release environment, only the expiry is set, and the country code and server are
		// left for the server lookup to fill in.
		if (environment != ServerEnvironment.releaseEnvironment) {
			location.setCountryCode (environment.getCountryCode ());
			location.setUdServer (environment.getUdServer ());
		}
		return location;
	}

	/**
	 * Returns an empty list when every unit is already marked as uploaded. In that case onWait is
	 * not called, and submitJobs has nothing to submit.
	 */
	private static List<UploadWorker> createUploadTasks(final File workspace, final UploadTask uploadTask,
														final int maxRetryCount, final int bufferSize, final Transformer listener,
														final TransferCallback callback) throws Exception {
		final List<UploadWorker> tasks = new ArrayList<> ();
		// Every mode other than NORMAL goes to the chunk endpoint. AUTO has already been resolved
		// by upload.
		final ApiEndpoint apiEndPoint = uploadTask.getUploadType() == UploadMode.NORMAL ? ApiEndpoint.NORMAL_UPLOAD : ApiEndpoint.CHUNK_UPLOAD;
		UploadWorker task;
		if (!uploadTask.isAllUnitsUploaded()) {
			final long remainingSize = uploadTask.getRemainingSize();
			if (callback != null) {
				callback.onWait (remainingSize);
			}
			// Only units not yet marked as uploaded (1) get a request.
			for (int unitCount = 0; unitCount < uploadTask.getUnitUploadInfo().length(); unitCount++) {
				if (uploadTask.getUnitUploadInfo().get(unitCount) != 1) {
					task = new UploadWorker(workspace, apiEndPoint,
							new ChunkBody(uploadTask, unitCount, bufferSize),
							uploadTask.getUdServer(), maxRetryCount, listener, callback);
					tasks.add (task);
				}
			}
		}
		return tasks;
	}

	/**
	 * All jobs share one tracker sized to the task count. For three pending units the tracker is
	 * created with 3, and each of the three jobs reports to that same instance.
	 */
	private static List<com.peldatia.core.transfer.upload.task.UploadTask> createUploadJobs(final List<UploadWorker> tasks, final TransferCallback callback) {
		final List<com.peldatia.core.transfer.upload.task.UploadTask> jobs = new ArrayList<> ();
		com.peldatia.core.transfer.upload.task.UploadTask uploadJob;
		final UploadTaskTracker uploadTaskTracker = new UploadTaskTracker (tasks.size (), callback);
		for (final UploadWorker task : tasks) {
			uploadJob = new com.peldatia.core.transfer.upload.task.UploadTask (task, uploadTaskTracker);
			jobs.add (uploadJob);
		}
		return jobs;
	}

	private static ExecutorService getExecutor(final UploadMode uploadType, final ParallelismMode executionType) {
		return (uploadType == UploadMode.NORMAL ? normalExecutors : chunkExecutors).get(executionType);
	}

	/**
	 * Passing -1 for every size, count and retry value keeps all the defaults: 5 MiB threshold and
	 * chunk, 2 threads per parallel pool, 3 retries, and a 1024-byte buffer.
	 */
	public static void initialize(final Context context, final ServerInfo environment, final File cacheRootDirectory,
								  final String serviceCode, final String serviceVersion) throws Exception {
		initialize (context, environment, cacheRootDirectory, serviceCode, serviceVersion, -1, -1, -1, -1, -1, -1);
	}

	public static void initialize(final Context context, final ServerInfo environment, final File cacheRootDirectory,
								  final String serviceCode, final String serviceVersion, final int uploadTypeBaseSize,
								  final long chunkSize, final int normalThreadCount, final int chunkThreadCount,
								  final int maxRetryCount, final int bufferSize) throws Exception {
		Log.d(UploadManager.TAG, "=> Initializing...");
		// A second call returns here, so any new arguments are ignored until the process restarts.
		if (initialized) {
			Log.d(UploadManager.TAG, "- Already Initialized. ");
			Log.d(UploadManager.TAG, "=> Initialized.");
			return;
		}

		//	Context.
		if (context == null) {
			Log.e(TAG, ErrorCode.INCORRECT_CONTEXT.getDescription ());
			throw new IllegalArgumentException (ErrorCode.INCORRECT_CONTEXT.getErrorCodeText ());
		} else {
			UploadManager.context = context;
		}

		//	Environment.
		if (environment == null) {
			Log.e(TAG, ErrorCode.INCORRECT_ENVIRONMENT.getDescription ());
			throw new IllegalArgumentException (ErrorCode.INCORRECT_ENVIRONMENT.getErrorCodeText ());
		} else {
			UploadManager.environment = environment;
		}

		//	Cache Root Directory.
		if (cacheRootDirectory == null) {
			Log.e(TAG, ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getDescription ());
			throw new IllegalArgumentException (ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getErrorCodeText ());
		} else {
			UploadManager.cacheRootDirectory = cacheRootDirectory;
		}

		//	Service Code.
		if (TextUtils.isEmpty(serviceCode)) {
			Log.e(TAG, ErrorCode.INCORRECT_SERVICE_CODE.getDescription ());
			throw new IllegalArgumentException (ErrorCode.INCORRECT_SERVICE_CODE.getErrorCodeText ());
		}

		//	Service Version.
		if (TextUtils.isEmpty(serviceVersion)) {
			Log.e(TAG, ErrorCode.INCORRECT_SERVICE_VERSION.getDescription ());
			throw new IllegalArgumentException (ErrorCode.INCORRECT_SERVICE_VERSION.getErrorCodeText ());
		} else {
			//	Service Info.
			serviceInfo = new ClientInfo(serviceCode, serviceVersion);
		}

		if (uploadTypeBaseSize > 0) {
			UploadManager.uploadTypeBaseSize = uploadTypeBaseSize;
		}
		if (chunkSize > 0) {
			UploadManager.chunkSize = chunkSize;
		}
		if (normalThreadCount > 0) {
			UploadManager.normalThreadCount = normalThreadCount;
		}
		if (chunkThreadCount > 0) {
			UploadManager.chunkThreadCount = chunkThreadCount;
		}
		// Unlike the other limits, zero is accepted here, so 0 means no retries and only negative
		// values keep the default of 3.
		if (maxRetryCount >= 0) {
			UploadManager.maxRetryCount = maxRetryCount;
		}
		if (bufferSize > 0) {
			UploadManager.bufferSize = bufferSize;
		}

		executor = Executors.newCachedThreadPool ();
		normalExecutors = new ConcurrentHashMap<> ();
		normalExecutors.put(ParallelismMode.SEQUENTIAL, Executors.newSingleThreadExecutor ());
		normalExecutors.put(ParallelismMode.PARALLEL, Executors.newFixedThreadPool (UploadManager.normalThreadCount));
		chunkExecutors = new ConcurrentHashMap<> ();
		chunkExecutors.put(ParallelismMode.SEQUENTIAL, Executors.newSingleThreadExecutor ());
		chunkExecutors.put(ParallelismMode.PARALLEL, Executors.newFixedThreadPool (UploadManager.chunkThreadCount));
		// Settings cached on disk from an earlier run are reused as they are. Only when nothing is
		// cached are defaults written, with a one-hour expiry of 3600000 ms.
		geoIpLocation = MetaDataCache.loadGeoIpLocation (cacheRootDirectory, UploadManager.serviceInfo.getCode (), UploadManager.bufferSize);
		if (geoIpLocation == null) {
			saveGeoIpLocation (cacheRootDirectory, UploadManager.serviceInfo, createGeoIpLocation (environment, 60 * 60 * 1000));
		}
		// The flag is set before runUpgrader, so a failure while upgrading still leaves the
		// manager usable.
		initialized = true;
		runUpgrader();
		Log.d(UploadManager.TAG, "- Version : " + UploadManager.currentVersion.getVersionName ()
				+ "(" + UploadManager.currentVersion.getCode () + ")");
		Log.d(UploadManager.TAG, "- Context : " + UploadManager.context);
		Log.d(UploadManager.TAG, "- Environment : " + UploadManager.environment);
		Log.d(UploadManager.TAG, "- Cache Root Directory : " + UploadManager.cacheRootDirectory);
		Log.d(UploadManager.TAG, "- Service : " + UploadManager.serviceInfo);
		Log.d(UploadManager.TAG, "- Upload Type Base Size : " + UploadManager.uploadTypeBaseSize);
		Log.d(UploadManager.TAG, "- Chunk Size : " + UploadManager.chunkSize);
		Log.d(UploadManager.TAG, "- Number Of Threads For Normal Parallel Executor : " +
				UploadManager.normalThreadCount);
		Log.d(UploadManager.TAG, "- Number Of Threads For Chunk Parallel Executor : " +
				UploadManager.chunkThreadCount);
		Log.d(UploadManager.TAG, "- Max Retry Count : " + UploadManager.maxRetryCount);
		Log.d(UploadManager.TAG, "- Buffer Size : " + UploadManager.bufferSize);
		Log.d(UploadManager.TAG, "- GeoIpLocation : " + UploadManager.geoIpLocation.toString());
		Log.d(UploadManager.TAG, "=> Initialized.");
	}

	/**
	 * The log is sent once and not awaited: no workspace, 0 retries, no tracker and no callback.
	 * Any exception is logged, including the one thrown when this is called before initialize.
	 */
	public static void dispatchLog(final LogCategory logCategory, final Map<String, Object> params) {
		try {
			final UploadWorker task = new UploadWorker(null, logCategory.getDispatch(),
							new FormBody(logCategory, params),
								geoIpLocation.getUdServer(), 0, listener, null);
			final com.peldatia.core.transfer.upload.task.UploadTask job = new com.peldatia.core.transfer.upload.task.UploadTask (task, null);
			executor.submit (job);
		} catch (Exception e) {
			Log.w(UploadManager.TAG, "Cannot Dispatch Log. Exception = " + DeviceInfo.getStackTrace (e));
		}
	}

	private static void submitJobs(final UploadMode uploadType, final ParallelismMode executionType, final List<com.peldatia.core.transfer.upload.task.UploadTask> jobs) {
		if (jobs != null && !jobs.isEmpty()) {
			for (final com.peldatia.core.transfer.upload.task.UploadTask job : jobs) {
				// The executor is looked up again for each job, but the mode and parallelism stay
				// the same within one call, so every job goes to the same executor.
				getExecutor(uploadType, executionType).submit(job);
			}
		}
	}

	/**
	 * Calls cancel(true) on each job in the list; a null or empty list does nothing.
	 */
	public static void cancelJobs(final List<com.peldatia.core.transfer.upload.task.UploadTask> jobs) {
		if (jobs != null && !jobs.isEmpty()) {
			for (final com.peldatia.core.transfer.upload.task.UploadTask job : jobs) {
				job.cancel(true);
			}
		}
	}

	private static void saveVersion(final SdkVersion version) {
		try {
			MetaDataCache.saveSosVersionInfo (cacheRootDirectory, version);
		} catch (Exception e) {
			Log.w(UploadManager.TAG, "Setting Version Info Error. Exception = " + DeviceInfo.getStackTrace (e));
		}
	}

	/**
	 * Because the method is synchronized, concurrent callers run one at a time, and a caller that
	 * waits will find the location just saved valid and skip the request. Outside the release
	 * environment nothing happens.
	 */
	public static synchronized void refreshGeoIpLocation(final ServerInfo environment, final File workspace,
														 final ClientInfo serviceInfo,
														 final ServerSettings location, final int maxRetryCount,
														 final int bufferSize, final Transformer listener) {
		if (environment == ServerEnvironment.releaseEnvironment) {
			if (!isValidGeoIpLocation(workspace, serviceInfo, location, bufferSize)) {
				ServerSettings geoIpLocation;
				try {
					final UploadWorker task = new UploadWorker(workspace, ApiEndpoint.GEOIPLOCATION_UPDATE, null,
										location.getUdServer(), maxRetryCount, listener, null);
					final com.peldatia.core.transfer.upload.task.UploadTask job = new com.peldatia.core.transfer.upload.task.UploadTask (task, null);
					// Blocks the calling thread on job.get() until the lookup request finishes on
					// the shared pool.
					executor.submit (job);
					geoIpLocation = job.get().getResponseBody().getServer().toServerInfo();
					Log.d(UploadManager.TAG, "GeoIpLocation For Update = " + geoIpLocation);
					saveGeoIpLocation (workspace, serviceInfo, geoIpLocation);
				} catch (RejectedExecutionException e) {
					Log.w(UploadManager.TAG, DeviceInfo.getStackTrace (e));
				} catch (Exception e) {
					Log.w(UploadManager.TAG, "Cannot Update GeoIpLocation. Exception = " + DeviceInfo.getStackTrace (e));
					//	Rescue. Getting Default GeoIpLocation.
					try {
						// The default is written only when nothing is cached, so an older stored
						// location is kept even after it has expired.
						if (MetaDataCache.loadGeoIpLocation (workspace, serviceInfo.getCode (), bufferSize) == null) {
							Log.w(UploadManager.TAG, "Setting Default GeoIpLocation... ");
							geoIpLocation = createGeoIpLocation (environment, 3000);
							saveGeoIpLocation (workspace, serviceInfo, geoIpLocation);
						}
					} catch (Exception ex) {
						Log.w(UploadManager.TAG, "Setting Default GeoIpLocation Error. Exception = " + DeviceInfo.getStackTrace (ex));
					}
				}
			}
		}
	}

	/**
	 * Callbacks fire in this order: onStart, then onPause and onResult from prepareRequest, then
	 * onWait and the tracker's reports. If preparation fails, onFailure fires inside
	 * prepareRequest and onException fires here before the exception is rethrown.
	 */
	public static void upload(final File workspace, final SdkVersion version, final ClientInfo serviceInfo,
			final String udServer, final String localFilePath, final MediaType mediaType, final UploadMode uploadMode,
			final ParallelismMode parallelismMode, final int uploadTypeBaseSize, final long chunkSize,
			final int maxRetryCount, final int bufferSize, final Transformer listener,
			final TransferCallback callback) throws Exception {
		if (callback != null) {
			callback.onStart ();
		}

		UploadMode executionUploadType;
		ParallelismMode executionParallelismType;
		long executionChunkSize;

		final File localFile = new File(localFilePath);

		final List<com.peldatia.core.transfer.upload.task.UploadTask> jobs;
		//  Create Request.
		try {
			executionUploadType = uploadMode;
			executionParallelismType = parallelismMode;
			executionChunkSize = chunkSize;

			// AUTO is resolved by file size: with the default threshold, a 5242880-byte file is
			// NORMAL and a 5242881-byte file is CHUNK. For PARALLEL AUTO, the resolved mode then
			// picks the parallelism.
			executionUploadType = executionUploadType == UploadMode.AUTO ? getUploadType(localFile, uploadTypeBaseSize) : executionUploadType;
			executionParallelismType = executionParallelismType == ParallelismMode.AUTO ? toExecutionType(executionUploadType) : executionParallelismType;
			// In NORMAL mode the chunk size becomes the file length, so the task is given the
			// whole file as its unit size.
			executionChunkSize = executionUploadType == UploadMode.CHUNK ? executionChunkSize : localFile.length();

			final UploadTask uploadTask = new UploadTask(version, serviceInfo, udServer,
							executionUploadType, executionParallelismType,
								localFile, mediaType, executionChunkSize);
			prepareRequest(workspace, uploadTask.prepare(), maxRetryCount, listener, callback);
			final List<UploadWorker> tasks = createUploadTasks(workspace, uploadTask, maxRetryCount, bufferSize, listener, callback);
			jobs = createUploadJobs(tasks, callback);
		} catch (Exception e) {
			Log.e(TAG, ErrorCode.REQUEST_CREATION_FAILURE.getDescription () + " File = " +
					localFile.getAbsolutePath () + ", Exception = " + DeviceInfo.getStackTrace (e));
			if (callback != null) {
				callback.onException(e);
			}
			throw e;
		}
		//  Start Job.
		submitJobs(executionUploadType, executionParallelismType, jobs);
	}

	/**
	 * When the task already has an id, no request is made and no metadata is saved; only onPause
	 * and onResult are called.
	 */
	private static void prepareRequest(final File workspace, final UploadTask uploadTask, final int maxRetryCount, final Transformer listener, final TransferCallback callback)
			throws Exception {
		//  Pause.
		if (callback != null) {
			callback.onPause ();
		}
		//  Prepare.
		if (TextUtils.isEmpty(uploadTask.getId())) {
			// For CHUNK, the server assigns the id, and this blocks until the preparation request
			// returns. If it fails, an error log is dispatched, onFailure is called and the
			// exception is rethrown.
			if (uploadTask.getUploadType() == UploadMode.CHUNK) {
				UploadWorker task = null;
				try {
					task = new UploadWorker(workspace, ApiEndpoint.CHUNK_UPLOAD_PREPARATION, new FileBody(uploadTask), uploadTask.getUdServer(), maxRetryCount, listener, callback);
					final com.peldatia.core.transfer.upload.task.UploadTask job = new com.peldatia.core.transfer.upload.task.UploadTask (task, null);
					executor.submit (job);
					uploadTask.setId (job.get().getResponseBody().getServer().getId ());
				} catch (Exception e) {
					Log.e(TAG, ErrorCode.PREPARATION_FAILURE.getDescription () + " Exception = " +
							DeviceInfo.getStackTrace (e));
					dispatchLog(LogCategory.ERROR, ErrorLogParams.errorLogParams (task, e));
					if (callback != null) {
						callback.onFailure (e);
					}
					throw e;
				}
			} else {
				// Other modes use the current time in milliseconds as a local id, so two tasks
				// prepared in the same millisecond get the same id.
				uploadTask.setId (String.valueOf (Calendar.getInstance ().getTimeInMillis ()));
			}
			// Stores the new id with the task so the upload can be found again through
			// MetaDataCache.
			MetaDataCache.saveMetaData (workspace, uploadTask);
		}
		//  Prepare Result Callback.
		if (callback != null) {
			callback.onResult(uploadTask.getUploadType(), uploadTask.getUploadWay(), uploadTask.getId());
		}
	}

	private static void saveGeoIpLocation(final File workspace,
										  final ClientInfo serviceInfo, final ServerSettings geoIpLocation) throws Exception {
		// The in-memory value is replaced before the disk write, so if saving throws, memory and
		// disk disagree until the next save.
		UploadManager.geoIpLocation = geoIpLocation;
		Log.d(UploadManager.TAG, "Set GeoIpLocation = " + UploadManager.geoIpLocation);
		MetaDataCache.saveGeoIpLocation (workspace, serviceInfo.getCode (), UploadManager.geoIpLocation);
	}

	/**
	 * Failures are reported only through onFail, and no thread is started. The checks run in this
	 * order: initialized, network, user id, chunk size, file exists.
	 */
	public static void uploadFileAsync(final String localFilePath, final MediaType mediaType,
									   final UploadMode uploadMode, final ParallelismMode parallelismMode,
									   final TransferCallback callback) {

		if (!initialized) {
			Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription ());
			if (callback != null) {
				callback.onFail (new IllegalStateException (ErrorCode.INIT_REQUIRED.getErrorCodeText ()));
			}
			return;
		}

		if (!NetworkUtils.isNetworkConnected (context)) {
			Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription ());
			if (callback != null) {
				callback.onFail (new IllegalStateException (ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeText ()));
			}
			return;
		}

		// setServiceUserId must have set a non-empty id, otherwise every upload stops here.
		if (!hasServiceUserId()) {
			Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription ());
			if (callback != null) {
				callback.onFail (new IllegalStateException (ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeText ()));
			}
			return;
		}

		if (UploadManager.chunkSize <= 0) {
			Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getDescription () + "(" + UploadManager.chunkSize + ")");
			if (callback != null) {
				callback.onFail (new IllegalStateException (ErrorCode.INCORRECT_CHUNK_SIZE.getErrorCodeText ()));
			}
			return;
		}

		if (!FileUtils.exists (new File(localFilePath))) {
			Log.e(TAG, ErrorCode.FILE_NOT_EXIST.getDescription () + "(" + localFilePath + ")");
			if (callback != null) {
				callback.onFail(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getErrorCodeText()));
			}
			return;
		}

		// The CacheTask receives the field values as they are at this moment, so later changes to
		// geoIpLocation or the limits do not reach this upload.
		final Thread task = new Thread(new CacheTask(UploadManager.cacheRootDirectory, UploadManager.environment,
						UploadManager.currentVersion, UploadManager.serviceInfo, UploadManager.geoIpLocation,
							localFilePath, mediaType, uploadMode, parallelismMode,
								UploadManager.uploadTypeBaseSize, UploadManager.chunkSize,
									UploadManager.maxRetryCount, UploadManager.bufferSize, UploadManager.listener, callback));
		task.start();
	}

	/**
	 * Valid only when all four checks pass: the location is not null, the cache has not expired
	 * for its expiry time, a cached copy loads, and that copy equals the given location.
	 */
	private static boolean isValidGeoIpLocation(final File workspace, final ClientInfo serviceInfo,
			final ServerSettings location, final int bufferSize) {
		if (location == null) {
			Log.w(UploadManager.TAG, "Invalid GeoIpLocation. GeoIpLocation is null.");
			return false;
		}

		if (MetaDataCache.isGeoIpLocationExpired (workspace, serviceInfo.getCode (), location.getExpiryTimeInMillis ())) {
			Log.w(UploadManager.TAG, "Invalid GeoIpLocation. GeoIpLocation Cache Data Expired.");
			return false;
		}

		ServerSettings cachedLocation = MetaDataCache.loadGeoIpLocation (workspace, serviceInfo.getCode (), bufferSize);
		if (cachedLocation == null) {
			Log.w(UploadManager.TAG, "Invalid GeoIpLocation. Getting Cached Data Error.");
			return false;
		}

		if (!location.equals (cachedLocation)) {
			Log.w(UploadManager.TAG, "Invalid GeoIpLocation. Not Equal To Cached Data. GeoIpLocation = " +
					location + ", Cached GeoIpLocation = " + cachedLocation);
			return false;
		}
		return true;
	}

	public static boolean clearMatchingCache(final String matchingPattern) throws Exception {
		if (!initialized) {
			Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription ());
			throw new IllegalStateException (ErrorCode.INIT_REQUIRED.getErrorCodeText ());
		}
		return CacheFiles.clearMatchingFiles (UploadManager.cacheRootDirectory, matchingPattern);
	}

	public static boolean deleteCacheDirectory(final String serviceUserId) throws Exception {
		if (!initialized) {
			Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription ());
			throw new IllegalStateException (ErrorCode.INIT_REQUIRED.getErrorCodeText ());
		}
		return CacheFiles.deleteCacheDirectory (UploadManager.cacheRootDirectory, serviceUserId);
	}

	/**
	 * Needs initialize first, because serviceInfo is created there.
	 */
	public static void setServiceUserId(final String serviceUserId) {
		serviceInfo.setUserId (serviceUserId);
	}

	/**
	 * The size comparison is inclusive: a file exactly uploadTypeBaseSize bytes long is NORMAL.
	 */
	private static UploadMode getUploadType(final File localFile, final int uploadTypeBaseSize) {
		return localFile.length () <= uploadTypeBaseSize ? UploadMode.NORMAL : UploadMode.CHUNK;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
