/*
 * Uploads local images to the transfer service one at a time, then publishes them as photos to a
 * band album and returns the repository's list of strings. Files over 10 MiB are first downscaled
 * into one reusable temp JPEG. uploadedImages grows as each upload completes and is parcelled with
 * the task. A copy rebuilt from a Parcel therefore skips the images already uploaded and only
 * measures their sizes again. Progress for each file is scaled into an overall percentage for the
 * attached progress listener.
 */
package com.peldatia.bandpix.service.upload;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.features.base.ResultFuture;
import com.peldatia.bandpix.util.GifFrameLoader;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.util.ImageInfo;
import com.peldatia.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

public class UploadTask extends BaseTask {

	private final String bandKey;
	private final String albumKey;
	private final String[] imagePaths;
	/**
	 * Holds one entry per finished upload, in imagePaths order; its size is the index of the next
	 * image to upload.
	 */
	private final List<UploadedImage> uploadedImages;
	/**
	 * Created on demand by createTempFile and deleted when uploadAll ends; it is not parcelled.
	 */
	private transient File tempFile;

	protected UploadTask(Parcel in) {
		bandKey = in.readString();
		albumKey = in.readString();
		imagePaths = in.createStringArray();
		uploadedImages = in.createTypedArrayList(UploadedImage.CREATOR);
	}

	public UploadTask(String bandKey, String albumKey, String... imagePaths) {
		// Rejecting null or empty input guarantees at least one image, so the progress share 100f
		// / total never divides by zero.
		if (imagePaths == null || imagePaths.length == 0) {
			throw new IllegalArgumentException("Image paths must not be null or empty.");
		}
		this.bandKey = bandKey;
		this.albumKey = albumKey;
		this.imagePaths = imagePaths;
		this.uploadedImages = new ArrayList<>(imagePaths.length);
	}

	/**
	 * An empty album key becomes "unassigned". Notification id 1 puts every upload in the same
	 * TaskService group, so uploads run one at a time.
	 */
	public final static NotificationTask<List<String>> createTask(String bandKey, String albumKey, String... imagePaths) {
		final String m = TextUtils.isEmpty(albumKey)? "unassigned" : albumKey;
		UploadTask task = new UploadTask(bandKey, m, imagePaths);
		return new NotificationTask.Builder()
				.setNotificationId(1)
				.setSmallIcon(R.drawable.small_noti_icon)
				.setTitleResId(R.string.update_title)
				.setMessageResId(R.string.sos_file_upload)
				.setSuccessTextResId(R.string.sos_upload_complete)
				.setFailTextResId(R.string.notification_upload_fail)
				.setStartIntentTextResId(R.string.alert_cancel_upload_movie)
				.setFailIntentTextResId(R.string.alert_retry_upload)
				.build(task);
	}

	/**
	 * Returns a future completed by the transfer callbacks: with the image once its file URL is
	 * known, or with an IOException whose message names the failing stage.
	 */
	private Future<UploadedImage> uploadImage(final String imagePath) throws IOException {
		final UploadedImage uploadedImage = prepareImage(imagePath);
		final ResultFuture<UploadedImage> future = new ResultFuture<>();
		UploadManager.uploadFileAsync(uploadedImage.path, MediaType.IMAGE, UploadMode.AUTO, ParallelismMode.AUTO, new TransferCallback() {

			@Override
			public void onUnits(List<com.peldatia.core.transfer.upload.task.UploadTask> list) {
				// Once the transfer is split into units, cancelling the future cancels those jobs.
				future.setCancelAction(new Runnable() {
					@Override
					public void run() {
						UploadManager.cancelJobs(list);
					}
				});
			}
			@Override
			public void onUnitProgress(int percent, int requestId, TransferInfo transferInfo) {
				if (getProgressListener() != null) {
					// With several images, each counts for an equal share. E.g. 4 images, 2 done,
					// current at 50%: share 25, so 25 * 2 + 12.5 = 62.5, truncated to 62. A single
					// image passes its percent unchanged.
					final int total = imagePaths.length;
					if (total != 1) {
						float partialProgress = 100f / total;
						float imageProgress = partialProgress * (percent / 100f);
						percent = (int) (partialProgress * uploadedImages.size() + imageProgress);
					}
					getProgressListener().onProgress(percent);
				}
			}
			@Override
			public void onFail(Exception e) {
				future.setException(new IOException("onPreCheckError", e));
			}
			@Override
			public void onException(Exception e) {
				future.setException(new IOException("onCreationFailure", e));
			}
			@Override
			public void onFailure(Exception e) {
				future.setException(new IOException("onPreparationFailure", e));
			}
			@Override
			public void onError(String s, Exception e) {
				future.setException(new IOException("onFileUploadFailure:" + s, e));
			}
			@Override
			public void onSuccess(UploadedFile uploadedFile, TransferInfo transferInfo) {
				uploadedImage.url = uploadedFile.getUrl();
				future.set(uploadedImage);
			}
		});
		return future;
	}

	private UploadedImage prepareImage(String imagePath) throws IOException {
		ImageInfo imageInfo = ImageUtil.getImageSize(imagePath);
		final UploadedImage uploadedImage = new UploadedImage(imagePath, imageInfo);
		uploadedImage.path = imagePath;
		uploadedImage.imageInfo = imageInfo;
		File file = new File(imagePath);
		// Files up to 10 * 1024 * 1024 bytes are uploaded as they are, keeping the original path
		// and measured size.
		if (file.length() <= 10 * 1024 * 1024) {
			return uploadedImage;
		}
		if (GifFrameLoader.isAnimatedGif(imagePath)) {
			throw new IOException("Animated GIF exceeds size limit:" + imagePath);	//애니메이션 gif인데 10메가 넘는것은 그냥 실패 처리한다.
		}
		int width;
		int height;
		// The bounding box depends on aspect ratio: wider than 2:1 fits 7680x960, taller than 1:2
		// fits 960x7680, and the rest fit 1920x1920.
		double ratio = imageInfo.getWidth() / (double) imageInfo.getHeight();
		if (ratio > 2) {
			width = 7680;
			height = 960;
		} else if (ratio < 0.5) {
			width = 960;
			height = 7680;
		} else {
			width = height = 1920;
		}
		// Taking the smaller ratio keeps the aspect. E.g. 10000x2000 (ratio 5): min(0.768, 0.48) =
		// 0.48, giving 4800x960. A scale of 1 or more means the image already fits, so it is
		// re-decoded but not enlarged.
		double scale = Math.min(width / (double) imageInfo.getWidth(), height / (double) imageInfo.getHeight());
		Bitmap bitmap;
		if (scale < 1) {
			// imageInfo is updated to the scaled size so the published photo reports the
			// dimensions of the file actually uploaded.
			imageInfo.setWidth((int) (imageInfo.getWidth() * scale));
			imageInfo.setHeight((int) (imageInfo.getHeight() * scale));
			bitmap = ImageUtil.decodeSampledBitmap(imagePath, imageInfo.getWidth(), imageInfo.getHeight());
			bitmap = ImageUtil.scaleBitmap(bitmap, imageInfo.getWidth(), imageInfo.getHeight(), true);
		} else {
			bitmap = ImageUtil.decodeBitmapWithExif(imagePath, 1);
		}
		// Every resized image reuses the same temp file; overwriting works because uploadAll waits
		// for each upload to finish before preparing the next image.
		String tempFilePath = createTempFile().getPath();
		boolean saved = ImageUtil.saveJpeg(tempFilePath, bitmap, 90, false);
		bitmap.recycle();
		if (!saved) {
			throw new RuntimeException("Failed to resize an image:" + imagePath);
		}
		uploadedImage.path = tempFilePath;
		return uploadedImage;
	}

	private Future<List<String>> publishPhotos(List<UploadedImage> uploadedImages) {
		List<BandOpenApi.Photo> photos = new ArrayList<>();
		for (UploadedImage uploadedImage : uploadedImages) {
			BandOpenApi.Photo photo = new BandOpenApi.Photo(uploadedImage.imageInfo.getWidth(), uploadedImage.imageInfo.getHeight(), uploadedImage.url, !uploadedImage.isPrivate);
			photos.add(photo);
		}
		final ResultFuture<List<String>> future = new ResultFuture<>();
		BandPixApplication.from(getContext())
				.getComponent()
				.getDataRepository()
				.createPhotos(bandKey, albumKey, photos)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(future::set, future::setException, () -> showCompleteToast());
		return future;
	}

	private void showCompleteToast() {
		Toast.makeText(getContext(), R.string.sos_upload_complete, Toast.LENGTH_SHORT).show();
	}

	public List<String> uploadAll() throws Exception {
		try {
			// imageInfo is not written to the parcel, so restored entries have none. Their sizes
			// are measured again through prepareImage, which also repeats any resize.
			for (int i = 0; i < uploadedImages.size(); ++i) {
				if (uploadedImages.get(i).imageInfo == null) {
					uploadedImages.get(i).imageInfo = prepareImage(imagePaths[i]).imageInfo;
				}
			}
			// The loop starts after the images already uploaded, and get() blocks, so uploads
			// happen strictly in order. A failure stops the loop, and the finished entries remain
			// in uploadedImages.
			for (int i = uploadedImages.size(), length = imagePaths.length; i < length; ++i) {
				final UploadedImage uploadedImage = uploadImage(imagePaths[i]).get();
				uploadedImages.add(uploadedImage);
			}
		} finally {
			// The temp file is deleted whether the uploads succeed or throw, before publishing,
			// which needs only the URLs and sizes.
			deleteTempFile();
		}

		return publishPhotos(uploadedImages).get();
	}
	
	private File createTempFile() throws IOException {
		// The file is created once per task in the app cache directory and returned on every later
		// call.
		if (tempFile == null) {
			synchronized(this) {
				if (tempFile == null) {
					tempFile = File.createTempFile("upload_", ".jpg", getContext().getCacheDir());
				}
			}
		}
		return tempFile;
	}

	private void deleteTempFile() {
		try {
			if (tempFile != null) {
				tempFile.delete();
			}
		} catch (SecurityException ignored) {
		}
	}

	@Override
	public Object call() throws Exception {
		return uploadAll();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		UploadTask other = (UploadTask) o;
		if (!bandKey.equals(other.bandKey)) return false;
		if (!albumKey.equals(other.albumKey)) return false;
		if (!Arrays.equals(imagePaths, other.imagePaths)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = bandKey.hashCode();
		result = 31 * result + albumKey.hashCode();
		result = 31 * result + Arrays.hashCode(imagePaths);
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: band key, album key, paths, then
		// uploaded images.
		dest.writeString(bandKey);
		dest.writeString(albumKey);
		dest.writeStringArray(imagePaths);
		dest.writeTypedList(uploadedImages);
	}

	public static final Creator<UploadTask> CREATOR = new Creator<UploadTask>() {
		public UploadTask createFromParcel(Parcel in) {
			return new UploadTask(in);
		}
		public UploadTask[] newArray(int size) {
			return new UploadTask[size];
		}
	};

	/**
	 * Holds one image's upload state: the file actually sent, its measured size, and the URL
	 * returned by the transfer service.
	 */
	public static class UploadedImage implements Parcelable {
		ImageInfo imageInfo;
		String path;
		String url;
		boolean isPrivate;

		protected UploadedImage(Parcel in) {
			// Only path, url and isPrivate are parcelled; imageInfo stays null after unparcelling
			// and is filled in by uploadAll.
			path = in.readString();
			url = in.readString();
			isPrivate = in.readByte() != 0;
		}

		public UploadedImage(String path, ImageInfo imageInfo) {
			this.path = path;
			this.imageInfo = imageInfo;
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeString(url);
			dest.writeByte((byte) (isPrivate ? 1 : 0));
		}
		public static final Creator<UploadedImage> CREATOR = new Creator<UploadedImage>() {
			public UploadedImage createFromParcel(Parcel in) {
				return new UploadedImage(in);
			}
			public UploadedImage[] newArray(int size) {
				return new UploadedImage[size];
			}
		};
	}
}
