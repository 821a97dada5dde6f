/*
 * Carries a text layer's lines, fill and stroke colors, size in pixels, typeface name and gravity
 * alignment, and passes them between components as a Parcelable. The public constructor fills in
 * defaults. The Parcel constructor and writeToParcel must keep the same field order. The setters
 * and getters store and return values as given.
 */
package com.peldatia.bandpix.features.editor.media;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;

import com.peldatia.bandpix.BandPixApplication;

import java.util.Arrays;

public class TextModel implements Parcelable {
    private String[] textLines;
    private int color;
    private int strokeColor;
    private float size;
    private String typefaceName;
    private int align;

    public TextModel() {
        textLines = null;
        color = Color.WHITE;
        strokeColor = Color.TRANSPARENT;
        // Converts 40 dp to pixels with the application's display metrics, so a density of 3.0
        // gives 120. The application context must therefore be available when a model is built.
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
            BandPixApplication.getContext().getResources().getDisplayMetrics());
        typefaceName = "SANS_SERIF_BOLD";
        align = Gravity.CENTER;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field reads shifted bytes.
     */
    protected TextModel(Parcel in) {
        textLines = in.createStringArray();
        color = in.readInt();
        strokeColor = in.readInt();
        size = in.readFloat();
        typefaceName = in.readString();
        align = in.readInt();
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setTypefaceName(final String typefaceName) {
        this.typefaceName = typefaceName;
    }

    public void setTextLines(String[] textLines) {
        // The array is kept by reference, so later changes the caller makes to it show up here and
        // in getTextLines.
        this.textLines = textLines;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written and read back as null, so the default null lines survive a round
        // trip.
        dest.writeStringArray(textLines);
        dest.writeInt(color);
        dest.writeInt(strokeColor);
        dest.writeFloat(size);
        dest.writeString(typefaceName);
        dest.writeInt(align);
    }

    public String[] getTextLines() {
        return textLines;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(final int align) {
        this.align = align;
    }

    public static final Creator<TextModel> CREATOR = new Creator<TextModel>() {
        @Override
        public TextModel createFromParcel(Parcel in) {
            return new TextModel(in);
        }

        @Override
        public TextModel[] newArray(int size) {
            return new TextModel[size];
        }
    };

    @Override
    public String toString() {

        return "TextModel{" +
            "textLines=" + Arrays.toString(textLines) +
            ", color=" + color +
            ", strokeColor=" + strokeColor +
            ", size=" + size +
            ", typefaceName='" + typefaceName + '\'' +
            ", align=" + align +
            '}';
    }
}
