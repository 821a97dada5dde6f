package com.peldatia.bandpix.features.editor.util;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutUtils {
    /**
     * The view's params must be FrameLayout.LayoutParams or null; any other type fails the cast.
     */
    public static void setLayout(
            View view,
            int gravity,
            int width,
            int height,
            int l, int t, int r, int b
    ) {
        FrameLayout.LayoutParams frameLayoutParams = getFrameLayoutParams(view);
        frameLayoutParams.gravity = gravity;
        frameLayoutParams.width = width;
        frameLayoutParams.height = height;
        frameLayoutParams.setMargins(l, t, r, b);
        view.setLayoutParams(frameLayoutParams);
    }

    /**
     * A null argument leaves that dimension unchanged. The view must already have layout params.
     */
    public static void setSize(View view, Integer width, Integer height) {
        ViewGroup.LayoutParams frameLayoutParams = view.getLayoutParams();
        if (width != null && width != frameLayoutParams.width) {
            frameLayoutParams.width = width;
        }
        if (height != null && height != frameLayoutParams.height) {
            frameLayoutParams.height = height;
        }
        view.setLayoutParams(frameLayoutParams);
    }

    /**
     * The view's params must be MarginLayoutParams. A null argument keeps that margin.
     */
    public static void setMargins(View view, Integer l, Integer t, Integer r, Integer b) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (l != null) {
            marginLayoutParams.leftMargin = l;
        }
        if (t != null) {
            marginLayoutParams.topMargin = t;
        }
        if (r != null) {
            marginLayoutParams.rightMargin = r;
        }
        if (b != null) {
            marginLayoutParams.bottomMargin = b;
        }
        view.setLayoutParams(marginLayoutParams);
    }

    /**
     * @param view a view that has been laid out
     * @return Rect in ltrb
     */
    public static Rect getBounds(View view) {
        return new Rect(
                view.getLeft(),
                view.getTop(),
                view.getRight(),
                view.getBottom()
        );
    }

    /**
     * @param view, must set frameLayoutParams first
     * @return Rect in ltrb, built from the left/top margins and the width/height
     */
    public static Rect getFrameBounds(View view) {
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new Rect(
                frameLayoutParams.leftMargin,
                frameLayoutParams.topMargin,
                frameLayoutParams.leftMargin + frameLayoutParams.width,
                frameLayoutParams.topMargin + frameLayoutParams.height
        );
    }

    /**
     * @param view a view whose parent is a FrameLayout
     * @return the view's FrameLayout.LayoutParams, or new match-parent params if none are set
     */
    public static FrameLayout.LayoutParams getFrameLayoutParams(View view) {
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // -1 is MATCH_PARENT for both sides.
        return frameLayoutParams != null ? frameLayoutParams : new FrameLayout.LayoutParams(-1, -1);
    }

    /**
     * @param view
     * @param cx   left margin
     * @param cy   top margin
     * @param w    width
     * @param h    height
     */
    public static void setPositionAndSize(View view, int cx, int cy, int w, int h) {
        setLayout(view, FrameLayout.LayoutParams.MATCH_PARENT, w, h, cx, cy, 0, 0);
    }

    /**
     * Margins are measured from the top-left corner. Integer halving puts the odd pixel right or
     * below: cx 500 with w 201 gives left 400.
     */
    public static void centerViewAt(View view, int cx, int cy, int w, int h) {
        int left = cx - w / 2;
        int top = cy - h / 2;
        setLayout(view, Gravity.START | Gravity.TOP, w, h, left, top, 0, 0);
    }
}
