/*
 * Shows one tappable label for each CameraMode value in a horizontal strip and keeps one of them
 * selected. The labels sit in a LinearLayout inside a HorizontalScrollNotifyView. Selecting a
 * label scrolls it to the middle of the strip, styles it bold and fully opaque, and reports the
 * CameraMode stored in its tag to a CameraModeChangeListener. selectedIndex is shared by
 * selectView, moveToNext, moveToPrevious and setColorMode. After the first layout, the first and
 * last labels get margins that let either end reach the centre, and the first label is
 * highlighted. Every touch is shown to an outside listener through dispatchTouchEvent.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.quality.CameraMode;
import com.peldatia.bandpix.features.camera.view.base.HorizontalScrollNotifyView;
import com.peldatia.util.DisplayUtils;

public class CameraModeView extends RelativeLayout {
    /**
     * Called from highlightView each time a label is highlighted. This includes the first label
     * after the initial layout and a label that is selected again.
     */
    public interface CameraModeChangeListener {
        void onCameraModeChanged(CameraMode cameraMode);
    }

    /**
     * Chooses between the CameraModeW and CameraModeB text styles for every label.
     */
    public enum ColorMode {
        WHITE,
        BLACK,
    }

    @BindView(R.id.scrollview_camera_mode)
    HorizontalScrollNotifyView mScrollViewCameraMode;

    @BindView(R.id.layout_camera_mode)
    LinearLayout mLayoutCameraMode;

    private CameraModeChangeListener changeListener;

    /**
     * Index in mLayoutCameraMode of the label styled as selected. It starts at 0, which matches
     * the first label highlighted after the first layout.
     */
    private int selectedIndex = 0;
    private ColorMode colorMode = ColorMode.WHITE;

    public CameraModeView(Context context) {
        super(context);
        init();
    }

    public CameraModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * setTextAppearance comes first so that the alpha of 0.6 and the normal typeface set after it
     * are the values that remain.
     */
    private void applyUnselectedStyle(TextView tv) {
        tv.setTextAppearance(getContext(), (colorMode == ColorMode.WHITE) ? R.style.CameraModeW : R.style.CameraModeB);
        tv.setAlpha(0.6f);
        tv.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Compares each label's centre, in content coordinates, with the centre of the visible area,
     * which is scrollX plus half the scroll view width. For example, with a scroll width of 1000
     * and scrollX of 200 the centre is 1200, so a label with left 1150 and width 100 is at
     * distance 0. Because the test is a strict less-than, a tie keeps the earlier index.
     */
    private Pair<Integer, TextView> getMostNearPositionViewPair() {
        TextView closestTextView = null;
        int closestIndex = 0;

        int smallestDistance = Integer.MAX_VALUE;

        for (int i = 0; i < mLayoutCameraMode.getChildCount(); i++) {
            TextView tempTextView = (TextView) mLayoutCameraMode.getChildAt(i);
            int tempViewCenterX = tempTextView.getLeft() + (tempTextView.getWidth() / 2);
            int screenCenterX = mScrollViewCameraMode.getScrollX() + (mScrollViewCameraMode.getWidth() / 2);

            int distance = Math.abs(tempViewCenterX - screenCenterX);

            if (distance < smallestDistance) {
                closestTextView = tempTextView;
                closestIndex = i;
                smallestDistance = distance;
            }
        }

        return Pair.create(closestIndex, closestTextView);
    }

    /**
     * Scrolls so the label's centre lines up with the scroll view's centre. For example, with a
     * scroll width of 1000 and a label at left 1300 with width 200, the offset is 400 and the
     * target scroll is 900. The label's centre at 1400 is then 900 + 500. This method does not
     * change selectedIndex, so its callers must do that.
     */
    private void highlightView(TextView tv) {
        int paddingLeft = (mScrollViewCameraMode.getWidth() / 2) - (tv.getWidth() / 2);
        int newScrollPressedView = tv.getLeft() - paddingLeft;
        mScrollViewCameraMode.smoothScrollTo(newScrollPressedView, 0);

        Object tag = tv.getTag();
        // Only a CameraMode tag is reported, so a label without one still scrolls and restyles
        // without notifying the listener.
        if (changeListener != null && tag != null && tag instanceof CameraMode) {
            changeListener.onCameraModeChanged((CameraMode) tag);
        }

        tv.setTextAppearance(getContext(), (colorMode == ColorMode.WHITE) ? R.style.CameraModeW : R.style.CameraModeB);
        tv.setAlpha(1f);
        tv.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Called from both constructors. It inflates the container, binds the two fields, then builds
     * one label per CameraMode in declaration order, so each child's index equals that mode's
     * position in values().
     */
    public void init() {
        inflate(getContext(), R.layout.layout_camera_mode, this);
        ButterKnife.bind(this);

        for (CameraMode mode : CameraMode.values()) {
            // The label is inflated with no parent, so its LinearLayout params are created and set
            // by hand below.
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_camera_mode_w, null);
            tv.setText(getContext().getString(mode.getLabelResId()));
            tv.setTag(mode);
            applyUnselectedStyle(tv);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 26); // right margin
            tv.setLayoutParams(layoutParams);
            mLayoutCameraMode.addView(tv);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView((TextView) v);
                }
            });
        }

        // Widths are zero until a layout pass has run, so the end margins wait for the first
        // global layout. The listener removes itself first, because the setLayoutParams calls
        // below start another layout pass that would otherwise run this code again.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; earlier versions use the
                // older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mScrollViewCameraMode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScrollViewCameraMode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                TextView firstView = (TextView) mLayoutCameraMode.getChildAt(0);
                TextView lastView = (TextView) mLayoutCameraMode.getChildAt(mLayoutCameraMode.getChildCount() - 1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstView.getLayoutParams();

                // Lets the first label sit at the centre when scrollX is 0. For example, a scroll
                // width of 1080 and a label width of 200 give a margin of 440, which puts the
                // label's centre at 540.
                lp.leftMargin = (mScrollViewCameraMode.getWidth() / 2) - (firstView.getWidth() / 2);
                firstView.setLayoutParams(lp);

                lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
                lp.rightMargin = (mScrollViewCameraMode.getWidth() / 2) - (lastView.getWidth() / 2);
                lastView.setLayoutParams(lp);

                // Reports the first mode to the listener. The view is shown only after this, so
                // the labels are never visible before the end margins are set.
                highlightView(firstView);
                setVisibility(View.VISIBLE);
                mScrollViewCameraMode.smoothScrollTo(firstView.getLeft(), 0);
            }
        };

        mScrollViewCameraMode.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        mScrollViewCameraMode.setOnScrollChangeListener(new HorizontalScrollNotifyView.ScrollListener() {
            @Override
            public void onScrolled(int scrollX, int scrollY) {
            }

            @Override
            public void onScrollStopped() {
            }
        });

        // Touches on the scroll view already reach touchListener through dispatchTouchEvent, so
        // nothing is forwarded here. While a listener is set the scroll view still takes the
        // touches without scrolling, so the strip only moves through moveToNext and moveToPrevious.
        mScrollViewCameraMode.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return touchListener != null;
            }
        });
    }

    /**
     * Every event that reaches this view, including touches meant for the labels, is passed to
     * touchListener first. Its return value is ignored, so it cannot consume the event, and normal
     * dispatch always continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false if selectedTv is null or not a child, or if no child exists at selectedIndex.
     * Otherwise it removes the selected style from the old label, highlights the new one and
     * records its index.
     */
    public boolean selectView(TextView selectedTv) {
        TextView defaultSelectedTextView = (TextView) mLayoutCameraMode.getChildAt(selectedIndex);

        if (defaultSelectedTextView == null || selectedTv == null)
            return false;

        int selectedViewIndex = mLayoutCameraMode.indexOfChild(selectedTv);

        if (selectedViewIndex == -1)
            return false;

        applyUnselectedStyle(defaultSelectedTextView);
        highlightView(selectedTv);
        selectedIndex = selectedViewIndex;
        return true;
    }

    /**
     * The result comes from the current scroll position, not from selectedIndex. While a smooth
     * scroll is still running, it returns the label nearest the centre at that moment.
     */
    public CameraMode getCameraMode() {
        Pair<Integer, TextView> pair = getMostNearPositionViewPair();
        return (CameraMode) pair.second.getTag();
    }

    public void setCameraModeChangeListener(CameraModeChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Re-applies the chosen style to every label and makes only the label at selectedIndex bold.
     * Alpha values are left unchanged, so selected and unselected labels keep their opacity.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;

        for (int i = 0; i < mLayoutCameraMode.getChildCount(); i++) {
            TextView view = (TextView) mLayoutCameraMode.getChildAt(i);
            view.setTextAppearance(getContext(), (this.colorMode == ColorMode.WHITE) ? R.style.CameraModeW : R.style.CameraModeB);

            if (i == selectedIndex) {
                view.setTypeface(null, Typeface.BOLD);
            } else {
                view.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Held here instead of being installed on this view. dispatchTouchEvent feeds it, and while it
     * is non-null the scroll view's own touch listener absorbs touches.
     */
    private OnTouchListener touchListener;

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * getChildAt returns null for an index past the end, so at the last label this returns false
     * and changes nothing.
     */
    public boolean moveToNext() {
        TextView currentView = (TextView) mLayoutCameraMode.getChildAt(selectedIndex);
        TextView targetView = (TextView) mLayoutCameraMode.getChildAt(selectedIndex + 1);

        if (currentView == null || targetView == null)
            return false;

        applyUnselectedStyle(currentView);
        highlightView(targetView);
        selectedIndex++;
        return true;
    }

    /**
     * At index 0, the target index is -1 and getChildAt returns null, so this returns false.
     */
    public boolean moveToPrevious() {
        TextView currentView = (TextView) mLayoutCameraMode.getChildAt(selectedIndex);
        TextView targetView = (TextView) mLayoutCameraMode.getChildAt(selectedIndex - 1);

        if (currentView == null || targetView == null)
            return false;

        applyUnselectedStyle(currentView);
        highlightView(targetView);
        selectedIndex--;
        return true;
    }
}
