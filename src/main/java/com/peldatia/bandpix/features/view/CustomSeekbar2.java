/*
 * A seek bar built from three ImageViews (track, progress fill and thumb) positioned by margins
 * inside a FrameLayout. toPosition maps a value in minValue..maxValue to an x position, and
 * toProgress maps a touch x back; both use trackLength and thumbHalfWidth as measured in update.
 * update stretches the fill between the origin value and the current value and centers the thumb
 * on the current value. It runs after each changed layout and each progress change. Touches drive
 * the float setProgress, and a SeekListener hears start, move and stop.
 */
package com.peldatia.bandpix.features.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.AppResources;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;

public class CustomSeekbar2 extends FrameLayout {

    public interface SeekListener {
        void onTrackingStarted(CustomSeekbar2 seekBar);
        void onProgressChanged(CustomSeekbar2 seekBar, int progress, boolean fromUser);
        void onTrackingStopped(CustomSeekbar2 seekBar);
    }

    @BindView(R.id.custom_seekbar_track)
    ImageView mTrackView;

    @BindView(R.id.custom_seekbar_progress)
    ImageView mProgressView;

    @BindView(R.id.custom_seekbar_thumb)
    ImageView mThumbView;

    /**
     * Range, origin and start value come from the CustomSeekbar2 styleable. progressValue is a
     * float, so a drag keeps positions between integers.
     */
    private int minValue;
    private int maxValue;

    private float progressValue;
    private int originValue;

    /**
     * Half the thumb width, rounded up.
     */
    private int thumbHalfWidth;

    /**
     * Distance the thumb center can travel: the content width minus one thumb width.
     */
    private int trackLength;

    private SeekListener seekListener;

    public CustomSeekbar2(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSeekbar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSeekbar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSeekbar2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private float toRatio(float value) {
        // For example, with min 0 and max 100, a value of 25 gives 0.25.
        return (value - this.minValue) / (this.maxValue - this.minValue);
    }

    private float toPosition(float value) {
        float ratio = toRatio(value);
        // For example, with thumbHalfWidth 10, trackLength 200 and ratio 0.25, the result is 60,
        // measured from the content's left edge.
        return thumbHalfWidth + trackLength * ratio;
    }

    private float toProgress(float position) {
        // Inverse of toPosition for a touch x that includes the left padding, clamped to the
        // range. trackLength is 0 until update() has run after the first layout.
        float ratio = (position - getPaddingLeft() - thumbHalfWidth) / trackLength;
        if (ratio <= 0) {
            return this.minValue;
        } else if (ratio >= 1) {
            return this.maxValue;
        }

        // For example, with no padding, min 0, max 100, thumbHalfWidth 10 and trackLength 200, a
        // touch at x 110 gives a ratio of 0.5 and progress 50.
        return this.minValue + ((this.maxValue - this.minValue) * ratio);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_seekbar, this, true);

        ButterKnife.bind(this);

        // Attributes are read by index: 0 progress, 1 max, 2 min, 3 origin, with defaults 0, 100,
        // 0 and 0.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomSeekbar2);

        this.minValue = a.getInt(2, 0);
        this.maxValue = a.getInt(1, 100);
        this.progressValue = a.getInt(0, 0);
        this.originValue = a.getInt(3, 0);
        a.recycle();
    }

    /**
     * Touch path: no clamping here, since toProgress already clamps, and no listener call.
     */
    private void setProgress(float progress) {
        if (progress == progressValue) {
            return;
        }

        progressValue = progress;
        update();
    }

    private void update() {
        // Depends on the thumb already having a laid-out width.
        trackLength = getWidth() - getPaddingLeft() - getPaddingRight() - mThumbView.getWidth();
        thumbHalfWidth = (int) Math.ceil(mThumbView.getWidth() / 2.0f);

        // The track is inset by half a thumb at each end, so its ends line up with the thumb
        // center at min and max.
        LayoutUtils.setMargins(mTrackView, thumbHalfWidth, 0, thumbHalfWidth, 0);

        int origin = (int) toPosition(originValue);
        int progress = (int) toPosition(progressValue);

        int progressLength = Math.abs(progress - origin);

        // When origin and progress land on the same pixel, the fill is hidden, but INVISIBLE still
        // keeps its layout slot.
        if (progressLength > 0) {
            mProgressView.setVisibility(View.VISIBLE);

            LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
            params.leftMargin = Math.min(origin, progress);
            params.width = progressLength;

            mProgressView.setLayoutParams(params);
        } else {
            mProgressView.setVisibility(View.INVISIBLE);
        }

        // The left margin that puts the thumb center at the progress position.
        int thumbX = progress - thumbHalfWidth;

        LayoutUtils.setMargins(mThumbView, thumbX, 0, 0, 0);

        requestLayout();
    }

    public int getProgress() {
        // Rounds up, so 49.2 reads as 50.
        return (int) Math.ceil(progressValue);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Posted so update reads the widths that this layout pass has just set.
            post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mThumbView.setPressed(true);
                mProgressView.setPressed(true);
                mTrackView.setPressed(true);

                // The press sets progress but reports only onTrackingStarted, not
                // onProgressChanged.
                setProgress(toProgress(event.getX()));

                if (seekListener != null) {
                    seekListener.onTrackingStarted(this);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // A move reports progress even when the value did not change.
                setProgress(toProgress(event.getX()));

                if (seekListener != null) {
                    seekListener.onProgressChanged(this, getProgress(), true);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mThumbView.setPressed(false);
                mProgressView.setPressed(false);
                mTrackView.setPressed(false);

                if (seekListener != null) {
                    seekListener.onTrackingStopped(this);
                }

                break;
        }

        // Consumes every event, including ACTION_DOWN, so this view receives the rest of the
        // gesture.
        return true;
    }

    public void setOnSeekBarChangeListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setProgress(int progress) {

        // Clamps to minValue..maxValue.
        if (progress < minValue) {
            progress = minValue;
        } else if (progress > maxValue) {
            progress = maxValue;
        }

        // Compares against the rounded-up value, so a float progress of 49.2 counts as 50 here.
        if (progress == getProgress()) {
            return;
        }

        this.progressValue = progress;

        if (seekListener != null) {
            // The listener is told before update repositions the views, with fromUser false.
            seekListener.onProgressChanged(this, getProgress(), false);
        }

        update();
    }
}
