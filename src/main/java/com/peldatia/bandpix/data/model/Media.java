/*
 * Describes one local media file by its path, MIME type and duration, plus two UI flags for
 * selection and upload. The type is worked out from the MIME string each time it is asked for, and
 * a video's duration is read from the file when only a path is given. It can travel through a
 * Parcel, and two instances are equal when their paths match.
 */
package com.peldatia.bandpix.data.model;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldatia.util.MimeUtil;

import java.io.File;

public class Media implements Parcelable {

    /**
     * getType returns one of these; UNKNOWN covers any MIME type matching none of the checks.
     */
    public enum Type {
        UNKNOWN, IMAGE, GIF, VIDEO;
    }
    private long mDurationMs;
    private String mTaken;
    /**
     * The constructors overwrite this default with the argument or MimeUtil's result.
     */
    private String mMimeType = "unknown";
    private String mPath;
    /**
     * Starts true and selected starts false; only the setters change them, and both are carried
     * through a Parcel.
     */
    private boolean uploadable = true;
    private boolean selected = false;

    /**
     * Uses the caller's type and duration as given, with no lookup in the file.
     */
    public Media(String path, String mimeType, long durationMs, String taken) {
        this.mPath = path;
        this.mMimeType = mimeType;
        this.mDurationMs = durationMs;
        this.mTaken = taken;
    }

    /**
     * Works out the MIME type from the path but trusts the caller's duration.
     */
    public Media(String path, long durationMs) {
        this.mPath = path;
        this.mMimeType = MimeUtil.getMimeType(path);
        this.mDurationMs = durationMs;
    }

    public Media(String path) {
        this.mPath = path;
        this.mMimeType = MimeUtil.getMimeType(path);
        // Only videos have their duration read; for other types the duration stays 0.
        if (isVideo()) {
            this.mDurationMs = extractDurationMs(path);
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so any change to one method
     * must be mirrored in the other.
     */
    protected Media(Parcel in) {
        mPath = in.readString();
        mMimeType = in.readString();
        mDurationMs = in.readLong();
        uploadable = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public long getDurationMs() {
        return mDurationMs;
    }

    public String getPath() {
        return this.mPath;
    }

    public Type getType() {
        // GIF is checked first because a GIF MIME type such as image/gif also starts with image.
        // Tracing image/gif: isGif matches first, so the result is GIF and not IMAGE.
        if (this.isGif()) {
            return Type.GIF;
        } else if (this.isImage()) {
            return Type.IMAGE;
        } else if (this.isVideo()) {
            return Type.VIDEO;
        }
        return Type.UNKNOWN;
    }

    /**
     * Builds a file Uri from the stored path, with no check that the file exists.
     */
    public Uri getUri() {
        return Uri.fromFile(new File(mPath));
    }

    public boolean isGif() {
        // Case is ignored, so both GIF and gif count.
        return mMimeType.toLowerCase().endsWith("gif");
    }


    public boolean isImage() {
        return mMimeType.toLowerCase().startsWith("image");
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isUploadable() {
        return this.uploadable;
    }

    public boolean isVideo() {
        return mMimeType.toLowerCase().startsWith("video");
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUploadable(boolean uploadable) {
        this.uploadable = uploadable;
    }

    /**
     * Opens the file with MediaMetadataRetriever and parses its duration metadata as milliseconds.
     */
    private long extractDurationMs(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            return Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException e) {
            // A path the retriever refuses gives a duration of 0.
            return 0;
        } finally {
            try {
                // Release runs on both the success and the failure path; an exception from it is
                // ignored so it cannot replace the result.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mMimeType);
        dest.writeLong(mDurationMs);
        dest.writeByte((byte) (uploadable ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // Only the path is compared, so the same file with a different selection or upload state
        // still counts as equal.
        if (this == o) return true;
        if (!(o instanceof Media)) return false;

        Media media = (Media) o;

        if (getPath() == null)
            return media.getPath() == null;

        return getPath().equals(media.getPath());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: it hashes only the path, and a null path hashes to 0.
        return getPath() == null ? 0 : getPath().hashCode();
    }

    @Override
    public String toString() {
        return String.format("path : %s, mimeType : %s, duration : %s", mPath, mMimeType, mDurationMs);
    }
}
