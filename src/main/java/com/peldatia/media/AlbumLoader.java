package com.peldatia.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.mediapicker.AlbumItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the device's albums (media store buckets) with their file counts and newest file as cover,
 * after an all-photos entry that covers every album.
 */
public class AlbumLoader {

    public interface AlbumCallback {
        void onLoaded(ArrayList<AlbumItem> items);

        void onError(Throwable throwable);
    }

    /**
     * Reads off the main thread and answers on it; imageOnly leaves the videos out.
     */
    public static Disposable loadAlbums(Context context, boolean imageOnly, AlbumCallback callback) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> loadAlbums(appContext, imageOnly))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onLoaded, callback::onError);
    }

    private static ArrayList<AlbumItem> loadAlbums(Context context, boolean imageOnly) {
        LinkedHashMap<String, AlbumItem> albums = new LinkedHashMap<>();
        AlbumItem all = new AlbumItem(context.getString(R.string.all_photos));
        count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albums, all);
        if (!imageOnly) {
            count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, albums, all);
        }
        ArrayList<AlbumItem> items = new ArrayList<>();
        if (all.getCount() > 0) {
            items.add(all);
        }
        items.addAll(albums.values());
        return items;
    }

    /**
     * Rows come newest first, so the first row of a bucket gives its cover.
     */
    private static void count(Context context, Uri table, LinkedHashMap<String, AlbumItem> albums, AlbumItem all) {
        try (Cursor c = context.getContentResolver().query(table, AlbumItem.PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC")) {
            while (c != null && c.moveToNext()) {
                AlbumItem album = albums.get(c.getString(0));
                if (album == null) {
                    album = new AlbumItem(c);
                    albums.put(album.getId(), album);
                }
                album.setCount(album.getCount() + 1);
                if (all.getPath() == null) {
                    all.setPath(album.getPath());
                }
                all.setCount(all.getCount() + 1);
            }
        }
    }
}
