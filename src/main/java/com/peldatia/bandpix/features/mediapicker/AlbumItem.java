/*
 * Describes one image album as a path for its cover art, a title, a media-store bucket id and a
 * file count. An instance can be built from a media-store cursor, from raw values, or from a
 * Parcel so it can be passed between screens.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Images;

public class AlbumItem implements Parcelable {

    /**
     * The cursor constructor depends on this column order: index 0 is the bucket id, 1 the display
     * name and 2 the data path.
     */
    static public String[] PROJECTION = {
            Images.Media.BUCKET_ID,                      // will be used as id
            Images.Media.BUCKET_DISPLAY_NAME,       // will be used as title
            Images.ImageColumns.DATA                   // will be used as album art
    };

    private String path;        // will be used as album art
    private String title;       // album title
    private String bucketId;    // id
    private int count;          // album file count


    /**
     * Expects a cursor queried with PROJECTION; count stays 0 until setCount is called.
     */
    public AlbumItem(Cursor c) {
        path = c.getString(2);
        title = c.getString(1);
        bucketId = c.getString(0);
    }


    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Leaves path, bucket id and count unset, so path stays null until setPath is called.
     */
    public AlbumItem(String title) {
        this.title = title;
    }

    public AlbumItem(String d, String n, String id, int c) {
        path = d;
        title = n;
        bucketId = id;
        count = c;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other swaps values between fields.
     */
    protected AlbumItem(Parcel in) {
        path = in.readString();
        title = in.readString();
        bucketId = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return bucketId;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(bucketId);
        dest.writeInt(count);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
