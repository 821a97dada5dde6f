/*
 * A SeekBar that can be centered on its midpoint. It swaps progress drawables according to which
 * half the progress is in, and it shifts the thumb by a fixed offset whose sign depends on the
 * side of the midpoint. It registers itself as the superclass listener and, after its own
 * handling, forwards each callback to the listener passed to setOnSeekBarChangeListener. getLabel
 * shows the progress, minus half the max when centered, unless a LabelFormatter is set.
 */
package com.peldatia.bandpix.features.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.peldatia.bandpix.R;
import com.peldatia.util.DisplayUtils;

public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Copy of the last thumb passed to setThumb, made from its constant state; setProgress applies
     * it again with shifted bounds.
     */
    Drawable thumbDrawable;
    private OnSeekBarChangeListener userListener;
    private int thumbOffset;
    private boolean startFromMiddle;
    private LabelFormatter labelFormatter;

    public interface LabelFormatter {
        CharSequence format(int progress);
    }

    public CustomSeekBar(final Context context) {
        super(context);
        initialize(context);
    }

    public CustomSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * When centered, progress below max/2 uses seekbar_middle, and anything else, including
     * exactly half, uses seekbar_midle_secondary_up.
     */
    private void updateProgressDrawable(int progress, boolean startFromMiddle) {
        Resources res = null;
        if (startFromMiddle) {
            if (progress < getMax() / 2) {
                res = getResources();
                setProgressDrawable(res.getDrawable(R.drawable.seekbar_middle));
            }
            else {
                res = getResources();
                setProgressDrawable(res.getDrawable(R.drawable.seekbar_midle_secondary_up));
            }
        }
        else {
            res = getResources();
            setProgressDrawable(res.getDrawable(R.drawable.seekbar_default));
        }
    }

    public void initialize(Context context) {
        // Calls super directly, because the override only stores a listener; this keeps the bar's
        // own callbacks attached.
        super.setOnSeekBarChangeListener(this);
        this.setPadding(0, 0, 0, 0);
        // Half of 12dp in pixels.
        thumbOffset = DisplayUtils.dpToPx(context, 12) / 2;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            this.setSplitTrack(false);
        }
    }

    public CharSequence getLabel() {
        int progress = this.getProgress();
        if (this.labelFormatter != null) {
            return labelFormatter.format(progress);
        }
        else {
            // For example, with max 100 and progress 30 while centered, the label is "-20".
            return String.valueOf(startFromMiddle ? (progress - getMax() / 2) : progress);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
        final boolean fromUser) {
        if (fromUser) {
            // The drawable is swapped only on user changes; programmatic progress keeps the
            // current drawable.
            updateProgressDrawable(progress, startFromMiddle);
        }
        if (userListener != null) {
            userListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // The offset is zero while the thumb is being dragged.
        setThumbOffset(0);
        if (userListener != null) {
            userListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // For example, with max 100: progress 70 gives -thumbOffset, 30 gives +thumbOffset, and 50
        // gives 0.
        setThumbOffset(this.getProgress() > this.getMax() / 2 ? -thumbOffset
            : (this.getProgress() < this.getMax() / 2 ? thumbOffset : 0));
        if (userListener != null) {
            userListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setIsStartFromMiddle(boolean isMiddle) {
        startFromMiddle = isMiddle;
        // Secondary progress at max/2 marks the midpoint when centered, and is 0 otherwise.
        this.setSecondaryProgress(startFromMiddle ? getMax() / 2 : 0);
        updateProgressDrawable(getProgress(), startFromMiddle);
    }
    
    public void setLabelFilter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // The listener is only stored and receives calls forwarded from this bar's own callbacks.
        userListener = listener;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (getThumb() == null) {
            return;
        }
        // Posted so it runs after the current message, once the thumb has bounds. The shift here
        // is one pixel larger than in onStopTrackingTouch.
        post(new Runnable() {

            @Override
            public void run() {
                int offset = 0;
                if (getProgress() > getMax() / 2) {
                    offset = -(thumbOffset + 1);
                } else if (getProgress() < getMax() / 2) {
                    offset = thumbOffset + 1;
                }
                Drawable d = thumbDrawable;
                // setThumb replaces thumbDrawable with a new copy, so d stays the drawable shown,
                // and its shifted bounds apply to it.
                setThumb(d);
                Rect rect = getThumb().getBounds();
                d.setBounds(rect.left + offset, rect.top, rect.right + offset, rect.bottom);
                setThumb(d);
            }
        });
    }

    @Override
    public void setThumb(final Drawable thumb) {
        // Requires the thumb to provide a constant state.
        thumbDrawable = thumb.getConstantState().newDrawable();
        super.setThumb(thumb);
    }
}
