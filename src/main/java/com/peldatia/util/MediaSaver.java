package com.peldatia.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldatia.bandpix.data.model.Media;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's door to the device's media store: reads the images, GIFs and videos of an album (all
 * albums for a null bucket id), newest first, adds a newly written file to the store and takes a
 * deleted file out of it.
 */
public class MediaSaver {

    /** Formats the editor saves in. */
    public enum FORMAT {
        JPEG("image/jpeg"), GIF("image/gif"), MP4("video/mp4");

        final String mimeType;

        FORMAT(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /** Formats the camera shoots in. */
    public enum MediaType {
        JPEG("image/jpeg"), MP4("video/mp4");

        final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /** Formats a collage is saved in. */
    public enum ImageFormat {
        JPEG("image/jpeg");

        final String mimeType;

        ImageFormat(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public interface LoadCallback {
        void onLoaded(ArrayList<Media> medias);

        void onError(Throwable throwable);
    }

    /**
     * Reads the album on the calling thread. A null bucket id reads every album; imageOnly leaves
     * the videos out.
     */
    public static ArrayList<Media> loadMedias(Context context, String bucketId, boolean imageOnly) {
        final Map<Media, Long> dates = new HashMap<>();
        ArrayList<Media> medias = new ArrayList<>();
        query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, false, medias, dates);
        if (!imageOnly) {
            query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, true, medias, dates);
        }
        Collections.sort(medias, (a, b) -> Long.compare(dates.get(b), dates.get(a)));
        return medias;
    }

    /**
     * Reads the album off the main thread and answers on it. Disposing the result drops the answer.
     */
    public static Disposable loadMedias(Context context, String bucketId, boolean imageOnly, LoadCallback callback) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> loadMedias(appContext, bucketId, imageOnly))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onLoaded, callback::onError);
    }

    private static void query(ContentResolver resolver, Uri table, String bucketId, boolean video,
                              ArrayList<Media> out, Map<Media, Long> dates) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED};
        String selection = bucketId == null ? null : MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[]{bucketId};
        try (Cursor c = resolver.query(table, projection, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // Files without a taken date are ordered by their modification time.
                long taken = c.getLong(2) > 0 ? c.getLong(2) : c.getLong(3) * 1000L;
                long durationMs = video ? c.getLong(4) : 0;
                Media media = new Media(path, c.getString(1), durationMs, String.valueOf(taken));
                out.add(media);
                dates.put(media, taken);
            }
        }
    }

    /**
     * Width, height and orientation as the store knows them; zeros when it has no row for the path.
     */
    public static int[] readImageSize(Context context, String path) {
        String[] projection = {MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                return new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
            }
        }
        return new int[]{0, 0, 0};
    }

    public static void save(Context context, File file, FORMAT format) {
        addFile(context, file, format.mimeType);
    }

    public static void notifyMediaChanged(Context context, File file, MediaType type) {
        addFile(context, file, type.mimeType);
    }

    public static void addToGallery(Context context, File file, ImageFormat format) {
        addFile(context, file, format.mimeType);
    }

    /**
     * Writes the file's row, replacing the one already there for the same path.
     */
    private static void addFile(Context context, File file, String mimeType) {
        boolean video = mimeType.startsWith("video");
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        if (video) {
            values.put(MediaStore.Video.VideoColumns.DURATION, new Media(file.getAbsolutePath()).getDurationMs());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put(MediaStore.Images.ImageColumns.WIDTH, options.outWidth);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, options.outHeight);
        }
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(table, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}) == 0) {
            resolver.insert(table, values);
        }
    }

    /**
     * Takes a deleted file's row out of the image and video tables.
     */
    public static void notifyMediaDeleted(Context context, File file) {
        String[] args = {file.getAbsolutePath()};
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", args);
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", args);
    }
}
