/*
 * Carries the settings of one shot as a read-only Parcelable so it can be passed between Android
 * components: crop and preview rectangles, image format, rotation, display orientation, mirroring
 * and filter. The filter is written as its enum ordinal, with -1 standing for null.
 */
package com.peldatia.bandpix.features.camera.quality;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldatia.bandpix.features.camera.filter.FilterProcessor;

public class ShotParams implements Parcelable {

    private Rect cropRect;
    private Rect previewRect;
    private int format;
    private int rotation;
    private int displayOrientation;
    private boolean mirrored;
    private FilterProcessor.FilterType filter;

    public ShotParams(Rect cropRect, Rect previewRect, int format, int rotation, int orientation, boolean mirrored, FilterProcessor.FilterType filter) {
        this.cropRect = cropRect;
        this.previewRect = previewRect;
        this.format = format;
        this.rotation = rotation;
        this.displayOrientation = orientation;
        this.mirrored = mirrored;
        this.filter = filter;
    }

    public FilterProcessor.FilterType getFilter() {
        return filter;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Each read mirrors one write in
     * the same order, so adding or reordering a field means changing both methods together.
     */
    protected ShotParams(Parcel in) {
        this.cropRect = in.readParcelable(Rect.class.getClassLoader());
        this.previewRect = in.readParcelable(Rect.class.getClassLoader());
        this.format = in.readInt();
        this.rotation = in.readInt();
        this.displayOrientation = in.readInt();
        // The boolean travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.mirrored = in.readByte() != 0;
        int typeIndex = in.readInt();
        // The index is resolved against the current FilterType.values(), so 2 maps to the third
        // constant. Reordering that enum therefore changes which filter a previously written
        // parcel restores.
        filter = typeIndex == -1 ? null : FilterProcessor.FilterType.values()[typeIndex];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.previewRect, flags);
        dest.writeInt(this.format);
        dest.writeInt(this.rotation);
        dest.writeInt(this.displayOrientation);
        dest.writeByte(this.mirrored ? (byte) 1 : (byte) 0);
        // Null cannot be written as an ordinal, so -1 marks it, and the parcel constructor checks
        // for that marker first.
        dest.writeInt(filter == null ? -1 : filter.ordinal());
    }

    /**
     * Required by the Parcelable contract; Android uses it to recreate single ShotParams instances
     * and arrays of them from a parcel.
     */
    public static final Creator<ShotParams> CREATOR = new Creator<ShotParams>() {
        @Override
        public ShotParams createFromParcel(Parcel source) {
            return new ShotParams(source);
        }

        @Override
        public ShotParams[] newArray(int size) {
            return new ShotParams[size];
        }
    };
}
