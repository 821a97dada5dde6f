/*
 * Single-line text layer drawn by a TextDrawable, white and centered with a transparent outline;
 * the color and width accessors read and write the drawable and invalidate the view.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

import com.peldatia.util.DisplayUtils;
import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.util.TypefaceCache;
import com.peldatia.bandpix.features.editor.view.text.TextDrawable;

public class OutlineTextView extends LayoutImageView {

    /**
     * Computed at class load from the application context: 60dp text, one fifth of that (12dp) for
     * spacing, and one thirtieth (2dp) for the stroke.
     */
    public static final float DEFAULT_TEXT_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 60.0f);
    public static final float DEFAULT_SPACING = DEFAULT_TEXT_SIZE / 5;
    public static final float DEFAULT_STROKE_WIDTH = DEFAULT_TEXT_SIZE / 30;

    private TextDrawable textDrawable;

    public OutlineTextView(Context context, String text) {
        super(context);

        setDrawingCacheEnabled(false);

        textDrawable = new TextDrawable(new String[] { text }, TypefaceCache.bandpixFont, Color.WHITE, Color.TRANSPARENT, DEFAULT_TEXT_SIZE, Paint.Align.CENTER);
        // Replaces the drawable's default stroke of 5% of the text size (3dp here) with twice the
        // default width, 4dp.
        textDrawable.setStrokeWidth(DEFAULT_STROKE_WIDTH * 2);
        // The layout handler is still null here, so setting the drawable does not resize any
        // layout.
        setImageDrawable(textDrawable);
    }

    @ColorInt
    public int getFillColor() {
        return textDrawable.getTextColor();
    }

    @ColorInt
    public int getOutlineColor() {
        return textDrawable.getStrokeColor();
    }

    public float getOutlineWidth() {
        return textDrawable.getStrokeWidth();
    }

    public void setFillColor(@ColorInt int color) {
        textDrawable.setTextColor(color);
        invalidate();
    }

    public void setOutlineColor(@ColorInt int color) {
        textDrawable.setStrokeColor(color);
        invalidate();
    }

    public void setOutlineWidth(float width) {
        textDrawable.setStrokeWidth(width);
        invalidate();
    }

}
