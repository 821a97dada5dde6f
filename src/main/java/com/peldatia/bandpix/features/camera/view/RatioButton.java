/*
 * A camera-screen button that cycles the preview framing between full, 1:1 and 3:4 by animating
 * the heights of two views. The nested enum computes each framing's offsets from a preview
 * rectangle and a default bottom offset held in static fields, so setup must run before any offset
 * is read. A click picks the next framing whose top offset is not negative, notifies the listener,
 * and animates both views over 250 ms while the button is disabled, then swaps the icon. The same
 * offsets drive the preview center point and the crop rectangle returned for captured images.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.view.base.RotateImageView;

public class RatioButton extends RotateImageView implements View.OnClickListener {
    /**
     * Each constant carries a height-to-width factor, but only RATIO_3_4 reads it, in
     * getTopOffset.
     */
    public enum AspectRatio {
        RATIO_DEFAULT(0D),
        RATIO_1_1(1d),
        RATIO_3_4(1.33333);

        private int topOffset;
        /**
         * Static and shared by all constants, and both getters overwrite it, so it holds whatever
         * the last getter call left.
         */
        private static int bottomOffset;
        private static int defaultBottomOffset;
        private static Rect previewRect;

        private double ratio = 0d;

        AspectRatio(double ratio) {
            this.ratio = ratio;
        }

        /**
         * Must be called before any getter runs, because RATIO_1_1 and RATIO_3_4 dereference
         * previewRect. The bottom offset given here is kept as the default that RATIO_1_1
         * restores.
         */
        public static void setPreviewBounds(Rect previewRect, int bottomOffset) {
            AspectRatio.previewRect = previewRect;
            AspectRatio.bottomOffset = bottomOffset;
            AspectRatio.defaultBottomOffset = bottomOffset;
        }

        /**
         * Wraps past the last constant: from RATIO_3_4 (ordinal 2) the next index is 3, and 3 % 3
         * gives RATIO_DEFAULT.
         */
        public static AspectRatio next(AspectRatio current) {
            int next = current.ordinal() + 1;
            int MAX = values().length;

            if (next >= MAX) {
                next = next % MAX;
            }

            return AspectRatio.fromOrdinal(next);
        }

        /**
         * Linear search over the constants; an ordinal outside 0 to 2 falls back to RATIO_DEFAULT
         * instead of throwing.
         */
        public static AspectRatio fromOrdinal(int ordinal) {
            for (AspectRatio ratio : AspectRatio.values()) {
                if (ratio.ordinal() == ordinal) {
                    return ratio;
                }
            }
            return RATIO_DEFAULT;
        }

        /**
         * With a 1080x1920 preview and a default bottom offset of 300, RATIO_1_1 gives 1920 - (300
         * + 1080) = 540 and RATIO_3_4 gives (int)(1920 - 1080 * 1.33333) = 480. A negative result
         * means the framing does not fit, and onClick skips it. The call also resets the shared
         * bottomOffset as a side effect.
         */
        public int getTopOffset() {
            switch (this) {
                case RATIO_DEFAULT:
                    bottomOffset = 0;
                    topOffset = 0;
                    break;
                case RATIO_1_1:
                    bottomOffset = defaultBottomOffset;
                    topOffset = previewRect.height() - (bottomOffset + previewRect.width());
                    break;
                case RATIO_3_4:
                    bottomOffset = 0;
                    topOffset = (int) (previewRect.height() - previewRect.width() * ratio);
                    break;
                default:
                    break;
            }
            return topOffset;
        }

        /**
         * 1:1 keeps the default bottom offset; the other two framings use none.
         */
        public int getBottomOffset() {
            switch (this) {
                case RATIO_DEFAULT:
                case RATIO_3_4:
                    bottomOffset = 0;
                    break;
                case RATIO_1_1:
                    bottomOffset = defaultBottomOffset;
                    break;
                default:
                    break;
            }
            return bottomOffset;
        }
    }

    private View topView;
    private View bottomView;
    private RatioListener listener;
    /**
     * Each element pairs a child view with the margins it had when setChildViews ran.
     */
    private ChildMargins[] childViews;

    private AspectRatio ratio = AspectRatio.RATIO_DEFAULT;
    private Rect previewRect;

    public RatioButton(Context context) {
        super(context);
    }

    public RatioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int bottomMarginOffset = 0;

    /**
     * Margins are copied here once, and the animation computes every bottom margin from that copy,
     * so later margin changes made elsewhere get overwritten. Each view must have
     * MarginLayoutParams, because ChildMargins casts to that type.
     */
    public void setChildViews(int offset, final View... childViews) {
        bottomMarginOffset = offset;
        this.childViews = new ChildMargins[childViews.length];

        for (int i = 0; i < childViews.length; i++) {
            this.childViews[i] = new ChildMargins(childViews[i]);
        }
    }

    /**
     * Animates one view's height linearly and can also push the registered child views up through
     * their bottom margins.
     */
    public class RatioAnimation extends Animation {
        private int targetHeight;
        private int startHeight;
        private View view;

        private boolean adjustMargins;

        public RatioAnimation(View view, int targetHeight, int startHeight, boolean adjustMargins) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
            this.adjustMargins = adjustMargins;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Shrinking runs from startHeight to targetHeight (540 to 0 is 270 at t = 0.5).
            // Growing also runs from startHeight to targetHeight (0 to 540 is 270 at t = 0.5).
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);

            view.getLayoutParams().height = newHeight;
            view.requestLayout();

            if (!adjustMargins) {
                return;
            }
            if (newHeight < 0) {
                return;
            }
            if (childViews == null) {
                return;
            }
            for (ChildMargins childMargins : childViews) {
                View v = childMargins.getView();
                // The new margin is the copied bottom margin plus any height beyond
                // bottomMarginOffset, and it never drops below the copy. With margin 20 and offset
                // 200, a height of 540 gives 360, while a height of 100 gives max(-80, 20) = 20.
                int margin = Math.max(childMargins.getMargins().bottom + newHeight
                        - bottomMarginOffset, childMargins.getMargins().bottom);
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) v.getLayoutParams();

                params.bottomMargin = margin;

                v.requestLayout();
            }
        }

        /**
         * True tells the framework that this animation changes the view's bounds, which matches
         * the layout height it sets on every frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Any running animation is cleared first, and the new one starts from the height the view has
     * right now.
     */
    private void animateHeight(View view, int height, long duration,
            Animation.AnimationListener listener, boolean adjustMargins) {
        view.clearAnimation();
        RatioAnimation animation = new RatioAnimation(view, height, view.getHeight(), adjustMargins);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * With force, both views drop to zero height at once with no animation. Otherwise both are
     * made visible and animated over 250 ms. bottomView moves toward the top offset and adjusts
     * the child margins; topView moves toward the bottom offset.
     */
    private void applyRatio(AspectRatio ratio, boolean force) {
        this.ratio = ratio;

        if (force) {
            ViewGroup.LayoutParams previewParams = topView.getLayoutParams();
            ViewGroup.LayoutParams controlParams = bottomView.getLayoutParams();

            previewParams.height = 0;
            controlParams.height = 0;

            topView.setLayoutParams(previewParams);
            bottomView.setLayoutParams(controlParams);
        } else {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(VISIBLE);

            // The button stays disabled while this animation runs, so clicks cannot start an
            // overlapping change.
            animateHeight(bottomView, this.ratio.getTopOffset(), 250,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setEnabled(true);
                        }

                        @Override public void onAnimationRepeat(Animation animation) {}
                    }, true);
            animateHeight(topView, this.ratio.getBottomOffset(), 250,
                    null, false);
        }
    }

    /**
     * Must run before any click or setRatio, because those read topView, bottomView and the enum
     * offsets. measure(0, 0) passes UNSPECIFIED specs, so topView's natural height becomes the
     * default bottom offset. The current framing is then applied without animation, which
     * collapses both views.
     */
    public void setup(View topView, View bottomView, Rect previewRect, RatioListener listener) {
        this.topView = topView;
        this.bottomView = bottomView;
        this.listener = listener;

        setOnClickListener(this);

        this.topView.measure(0, 0);

        this.previewRect = previewRect;
        AspectRatio.setPreviewBounds(this.previewRect, this.topView.getMeasuredHeight());

        applyRatio(this.ratio, true);
    }

    /**
     * Vertical center of the framed area. With the 1:1 numbers above (1920 tall, top 540, bottom
     * 300), cy = (1920 - 540 + 300) / 2 = 840.
     */
    public Point getPreviewCenterPoint() {
        int cx = previewRect.width() / 2;
        int cy = (previewRect.height() - ratio.getTopOffset() + ratio.getBottomOffset()) / 2;

        return new Point(cx, cy);
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    /**
     * Fits the preview's aspect ratio into rect from the top-left corner, then trims it by the
     * framing's offsets scaled from preview pixels to rect pixels. For a 3000x4000 rect and a
     * 1080x1920 preview, 1.78 is not below 1.33, so the size is 2250x4000. With the 1:1 offsets,
     * the top becomes 4000 * 300 / 1920 = 625 and the bottom 4000 - 1125 = 2875.
     */
    public Rect calculateCropRect(Rect rect) {
        int w = rect.width();
        int h = rect.height();

        float deviceRatio = (float) previewRect.height() / previewRect.width();
        float targetRatio = h / (float) w;

        int targetWidth, targetHeight;

        if (deviceRatio < targetRatio) {
            targetWidth = w;
            targetHeight = (int) (w * deviceRatio);
        } else {
            targetWidth = (int) (h / deviceRatio);
            targetHeight = h;
        }

        return new Rect(0, (int) (0 + (targetHeight * ratio.getBottomOffset()
                / (double) previewRect.height())), targetWidth, targetHeight
                - (int) (targetHeight * ratio.getTopOffset() / (double) previewRect.height()));
    }

    @Override
    public void onClick(View v) {
        // Advances from the current framing until a top offset is zero or more. RATIO_DEFAULT
        // always yields 0, so the loop ends within one cycle.
        AspectRatio next = ratio;

        do {
            next = AspectRatio.next(next);
        } while (next.getTopOffset() < 0);

        listener.onRatioChanged(next);
        applyRatio(next, false);

        // The icon follows this.ratio, which applyRatio has just set to next.
        int resId = 0;
        switch (ratio) {
            case RATIO_DEFAULT:
                resId = R.drawable.btn_camera_full;
                break;
            case RATIO_1_1:
                resId = R.drawable.btn_camera_11;
                break;
            case RATIO_3_4:
                resId = R.drawable.btn_camera_34;
                break;
            default:
                return;
        }
        setImageResource(resId);
    }

    /**
     * Unlike onClick, this applies the given framing even when its top offset is negative, and it
     * accepts a missing listener.
     */
    public void setRatio(AspectRatio ratio) {
        if (listener != null) {
            listener.onRatioChanged(ratio);
        }

        applyRatio(ratio, false);

        int resId = 0;
        switch (this.ratio) {
            case RATIO_DEFAULT:
                resId = R.drawable.btn_camera_full;
                break;
            case RATIO_1_1:
                resId = R.drawable.btn_camera_11;
                break;
            case RATIO_3_4:
                resId = R.drawable.btn_camera_34;
                break;
            default:
                return;
        }
        setImageResource(resId);
    }

    public interface RatioListener {
        void onRatioChanged(AspectRatio ratio);
    }

    /**
     * Copies the view's margins at construction; the view's layout params must be
     * MarginLayoutParams.
     */
    private class ChildMargins {
        View view;
        Rect margins;

        public ChildMargins(View view) {
            this.view = view;

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            margins = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        public View getView() {
            return view;
        }

        public Rect getMargins() {
            return margins;
        }
    }
}
