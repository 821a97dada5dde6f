/*
 * Uploads one video in three steps. First it reads the video's width and height with
 * MediaMetadataRetriever. Next it uploads the file through UploadManager and waits for the url and
 * id. Finally it registers those values, with the size, in the band's album through the data
 * repository's createVideo, waits again, and returns that list. The videoInfo field carries the
 * data between steps: execute creates it, and the upload callback fills it in. createTask wraps
 * the task in a NotificationTask. The Parcel holds only the keys, paths and label, so each execute
 * rebuilds videoInfo.
 */
package com.peldatia.bandpix.service.upload;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.features.base.ResultFuture;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.util.Size;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

public class VideoUploadTask extends BaseTask {
    private String bandKey;

    private String albumId;
    private String[] mediaPaths;
    private String label;

    private VideoInfo videoInfo;

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected VideoUploadTask(Parcel in) {
        bandKey = in.readString();
        albumId = in.readString();
        mediaPaths = in.createStringArray();
        label = in.readString();
    }

    /**
     * Only mediaPaths[0] is used by execute, and an empty array fails there with
     * ArrayIndexOutOfBoundsException.
     */
    public VideoUploadTask(String bandKey, String albumId, String... mediaPath) {
        this.bandKey = bandKey;
        this.albumId = albumId;
        this.mediaPaths = mediaPath;
    }
    /**
     * Used as the completion action of the createVideo subscription, which observeOn places on the
     * main thread where a Toast can be shown. The throws clause matches the RxJava Action
     * signature.
     */
    private void showCompleteToast() throws Exception{
        Toast.makeText(getContext(), R.string.sos_upload_complete, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty album key becomes "unassigned". Notification id 1 is fixed, so every video
     * upload shares one notification slot.
     */
    public static NotificationTask<List<String>> createTask(String bandKey, String albumKey, String[] medias) {
        if(TextUtils.isEmpty(albumKey)) {
            albumKey = "unassigned";
        }
        VideoUploadTask videoUploadTask = new VideoUploadTask(bandKey, albumKey, medias);
        return new NotificationTask.Builder()
                .setNotificationId(1)
                .setSmallIcon(R.drawable.small_noti_icon)
                .setTitleResId(R.string.update_title)
                .setMessageResId(R.string.notification_movie_upload)
                .setSuccessTextResId(R.string.sos_upload_complete)
                .setFailTextResId(R.string.notification_upload_fail)
                .setStartIntentTextResId(R.string.alert_cancel_upload_movie)
                .setFailIntentTextResId(R.string.alert_retry_upload)
                .build(videoUploadTask);
    }

    /**
     * The path and size go into the upload, and the url and id come back from it. The Parcel form
     * holds path, url and id in that order.
     */
    public static class VideoInfo implements Parcelable {
        String path;
        String url;
        String id;
        Size size;

        protected VideoInfo(Parcel in) {
            this.path = in.readString();
            this.url = in.readString();
            this.id = in.readString();
        }

        public VideoInfo(String path, Size size) {
            this.path = path;
            this.size = size;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
            dest.writeString(this.url);
            dest.writeString(this.id);
        }

        public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    /**
     * Sends width, height, url and id to the repository. subscribeOn runs the request on the io
     * scheduler, and observeOn delivers the value, the error and the completion toast on the main
     * thread.
     */
    private Future<List<String>> uploadVideo(final VideoInfo videoInfo) {
        final ResultFuture<List<String>> resultFuture = new ResultFuture<>();
        BandPixApplication.from(getContext())
                .getComponent()
                .getDataRepository()
                .createVideo(bandKey, albumId, new BandOpenApi.Video(videoInfo.size.getWidth(), videoInfo.size.getHeight(),
                        videoInfo.url, videoInfo.id))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(resultFuture::set, resultFuture::setException, this::showCompleteToast);
        return resultFuture;
    }

    /**
     * Completes with the shared videoInfo after the file upload succeeds, or with the failure.
     * Cancelling it cancels the upload units once they are known.
     */
    private Future<VideoInfo> fetchUploadUrl(String originPath) throws IOException {

        final ResultFuture<VideoInfo> resultFuture = new ResultFuture<>();

        UploadManager.uploadFileAsync(originPath, MediaType.VIDEO, UploadMode.AUTO, ParallelismMode.AUTO, new TransferCallback() {
            @Override
            public void onUnits(List<com.peldatia.core.transfer.upload.task.UploadTask> list) {
                // Until onUnits runs, no cancel action is stored.
                resultFuture.setCancelAction(() -> UploadManager.cancelJobs(list));
            }

            @Override
            public void onSuccess(UploadedFile uploadedFile, TransferInfo transferInfo) {
                // Writes into the object that execute assigned before this call. If the field were
                // still null, this callback would throw NullPointerException.
                VideoUploadTask.this.videoInfo.url = uploadedFile.getUrl();
                VideoUploadTask.this.videoInfo.id = uploadedFile.getId();
                resultFuture.set(VideoUploadTask.this.videoInfo);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                // Each failure callback wraps its cause in an IOException with its own message, so
                // the step that failed can be told apart.
                resultFuture.setException(new IOException("onFileUploadFailure:" + errorCode, e));
            }

            @Override
            public void onFailure(Exception e) {
                resultFuture.setException(new IOException("onPreparationFailure", e));
            }

            @Override
            public void onException(Exception e) {
                resultFuture.setException(new IOException("onCreationFailure", e));
            }

            @Override
            public void onFail(Exception e) {
                resultFuture.setException(new IOException("onPreCheckError", e));
            }
        });

        return resultFuture;
    }

    // Reads the video size, uploads the file and then registers it with the band
    public List<String> execute() throws Exception {
        // release runs in finally, so the retriever is freed even if reading the metadata fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Size size = new Size(0, 0);
        try {
            retriever.setDataSource(this.mediaPaths[0]);
            // extractMetadata returns null when a key is missing, for example a file with no video
            // track, and Integer.parseInt(null) then throws NumberFormatException.
            size.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            size.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
        } finally {
            retriever.release();
        }
        // Must be assigned before fetchUploadUrl, because the upload's success callback fills in
        // url and id on this object.
        videoInfo = new VideoInfo(this.mediaPaths[0], size);
        VideoInfo uploadVideoInfo = fetchUploadUrl(this.mediaPaths[0]).get();
        // Both get calls block. The createVideo result is delivered on the main thread, so if
        // execute ran on the main thread this get would never return.
        return uploadVideo(uploadVideoInfo).get();
    }


    @Override
    public Object call() throws Exception {
        return execute();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * As UploadTask's: TaskService finds the task to cancel by equals/hashCode on a parcelled copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoUploadTask other = (VideoUploadTask) o;
        // label and videoInfo are left out, so two tasks for the same band, album and paths are
        // equal.
        return bandKey.equals(other.bandKey) && albumId.equals(other.albumId) && Arrays.equals(mediaPaths, other.mediaPaths);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal tasks always hash alike.
        return 31 * (31 * bandKey.hashCode() + albumId.hashCode()) + Arrays.hashCode(mediaPaths);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // videoInfo is not written. A rebuilt task carries only its inputs, and execute builds
        // videoInfo again.
        dest.writeString(bandKey);
        dest.writeString(albumId);
        dest.writeStringArray(mediaPaths);
        dest.writeString(label);
    }

    public static final Creator<VideoUploadTask> CREATOR = new Creator<VideoUploadTask>() {
        @Override
        public VideoUploadTask createFromParcel(Parcel in) {
            return new VideoUploadTask(in);
        }

        @Override
        public VideoUploadTask[] newArray(int size) {
            return new VideoUploadTask[size];
        }
    };
}
