/*
 * Stand-in for the device's media provider (authority "media"), which a Robolectric host lacks.
 * It keeps the external images and video tables (content://media/external/images/media and
 * .../video/media, with item uris below them) in an in-memory SQLite database, one row per real
 * file on this machine: an insert gives the row of the file named in _data, filling in what the
 * real provider works out itself (bucket id and name from the file's folder, size, dates); a
 * query answers the columns asked for; update and delete act on the rows chosen, and every change
 * is announced to the table's observers.
 *
 * Register it before the app touches the media store, in a test or in the start command:
 * <pre>
 *     Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
 * </pre>
 * Files are added with MediaSaver (or a plain insert with _data and mime_type), as the app does.
 */
package com.peldatia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO_ID);
    }

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
            + "mime_type TEXT, _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER, "
            + "date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER, "
            + "orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, bucket_id TEXT, "
            + "bucket_display_name TEXT";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
            case IMAGE_ID:
                return "images";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** An item uri narrows the selection to its row. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != VIDEO_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            // What the real provider derives from the file itself.
            File file = new File(path);
            String folder = file.getParent() == null ? "" : file.getParent();
            row.put("bucket_id", String.valueOf(folder.toLowerCase().hashCode()));
            row.put("bucket_display_name", new File(folder).getName());
            if (!row.containsKey("_size")) row.put("_size", file.length());
            if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
            if (!row.containsKey("date_modified")) row.put("date_modified", file.lastModified() / 1000);
            if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insertWithOnConflict(table(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case VIDEO:
                return "vnd.android.cursor.dir/video";
            case IMAGE_ID:
                return "vnd.android.cursor.item/image";
            case VIDEO_ID:
                return "vnd.android.cursor.item/video";
            default:
                return null;
        }
    }
}
