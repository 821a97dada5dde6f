/*
 * Draws a seek bar track as two thin white lines at mid-height, one each side of the thumb, each
 * ending 4dp from the thumb edge. The progress drawable is removed, so only these lines and the
 * thumb are shown, and the lines are recomputed from the thumb bounds on every draw.
 */
package com.peldatia.bandpix.features.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.peldatia.util.DisplayUtils;

/**
 * A seek bar with a track that is split into two parts.
 */

public class SplitThumbSeekBar extends SeekBar {
    private Paint paint = new Paint();

    public SplitThumbSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public SplitThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SplitThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas c) {
        if (getVisibility() != View.VISIBLE) return;
        super.onDraw(c);

        Drawable thumb = getThumb();
        // A thumb drawable is required; drawing throws without one.
        if (thumb == null) throw new RuntimeException("SplitThumbSeekBar must have thumb drawable");

        Rect t = thumb.copyBounds();
        // Thumb bounds are relative to the padded track; adding left padding minus thumb offset
        // gives view coordinates, e.g. left 50 with padding 16 and offset 10 becomes 56.
        t.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());

        float th = DisplayUtils.dpToPx(getContext(),4);
        float nail0x1 = t.left - th;
        float nail1x0 = t.right + th;

        float w = getWidth();
        float cy = getHeight() / 2;

        c.drawLine(0, cy, nail0x1, cy, paint);
        c.drawLine(nail1x0, cy, w, cy, paint);
    }

    void initPaint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only available from API 21; older versions skip it.
            setSplitTrack(false); // no thumb gap in between.
        }

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(1, DisplayUtils.dpToPx(getContext(), 1)));

        setProgressDrawable(null);
    }
}
