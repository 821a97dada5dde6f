/*
 * Describes one sticker pack in use: its name, pack number, display order and expiry time in
 * milliseconds. It is Parcelable so that BandStickerCache can write lists of it to disk, and
 * equals and hashCode compare all four fields.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class BandStickerInfo implements Parcelable {

    public static final Parcelable.Creator<BandStickerInfo> CREATOR
        = new Parcelable.Creator<BandStickerInfo>() {
        @Override
        public BandStickerInfo createFromParcel(Parcel source) {
            return new BandStickerInfo(source);
        }

        @Override
        public BandStickerInfo[] newArray(int size) {
            return new BandStickerInfo[size];
        }
    };

    public String name;
    public int packNo;
    public int order;
    public long expireTime; //-1 인경우 expire 없음

    /**
     * Reads fields in the same order writeToParcel writes them. A change to one must be mirrored
     * in the other, or cached files read back as shifted values.
     */
    protected BandStickerInfo(Parcel in) {
        this.name = in.readString();
        this.packNo = in.readInt();
        this.order = in.readInt();
        this.expireTime = in.readLong();
    }

    public BandStickerInfo(String name, int packNo, int order, long expire) {
        this.name = name;
        this.packNo = packNo;
        this.order = order;
        this.expireTime = expire;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BandStickerInfo that = (BandStickerInfo) o;

        if (packNo != that.packNo) return false;
        if (order != that.order) return false;
        if (expireTime != that.expireTime) return false;
        // Names are compared null-safely, and two null names count as equal.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + packNo;
        result = 31 * result + order;
        // Folds the long into an int by XOR of its high and low halves; for an expireTime of -1
        // this gives 0.
        result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "BandStickerInfo{" +
            "name='" + name + '\'' +
            ", packNo=" + packNo +
            ", order=" + order +
            ", expireTime=" + expireTime +
            '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.packNo);
        dest.writeInt(this.order);
        dest.writeLong(this.expireTime);
    }
}
