/*
 * Keeps a view's center and pixel size in a ResizableLayout and pushes them onto the view only
 * when applyLayout runs. The size setters clamp every requested size against three limits: a
 * minimum side, a maximum side and a maximum area. The center setters and translate only store
 * values. Callers therefore change the center or size first and then call applyLayout, which
 * places the view and then notifies the optional listener.
 */
package com.peldatia.bandpix.features.editor.menu.transform;

import android.graphics.Rect;
import android.view.View;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.util.DisplayUtils;

/**
 * Keeps the center and size of a view within screen-derived bounds.
 */
public class ResizableLayout {
    /**
     * Read once when the class loads, so the application context must already exist by then. The
     * area cap is the full screen area in pixels.
     */
    public static final int MAX_AREA = screenArea();
    /**
     * One and a half times the longer screen side, so a 1000x2000 screen gives 3000.
     */
    public static final int MAX_SIDE = getMaxSize();
    public static final int MIN_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 20);
    public final View view;
    private float centerY, centerX;
    private int height, width;
    private Listener listener;

    public ResizableLayout(View view) {
        this.view = view;
    }

    private static int getMaxSize() {
        Rect rect = DisplayUtils.getScreenRect(BandPixApplication.getContext());
        return (int) (Math.max(rect.width(), rect.height()) * 1.5F);
    }

    private static int screenArea() {
        Rect rect = DisplayUtils.getScreenRect(BandPixApplication.getContext());
        return rect.width() * rect.height();
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void applyLayout() {

        // The center is truncated to int, and the view is positioned by its top-left corner at
        // half the width and height from the center.
        LayoutUtils.centerViewAt(view, (int) centerX, (int) centerY, width, height);
        if (listener!=null){
            listener.onLayoutChanged();
        }
    }

    public void setHeight(int height) {
        height = Math.max(Math.min(height, MAX_SIDE), MIN_SIZE); //in bounds

        // area check
        int a = width * height;
        // The area is checked against the current width. While the width is still 0, the area is 0
        // and this branch is skipped.
        if (a > MAX_AREA) {
            height = MAX_AREA / width;
        }
        this.height =height;
    }

    public void setSize(int width, int height) {

        // Each scaling step keeps the aspect ratio, and the compound assignments truncate back to
        // int. Example on a 1000x2000 screen: 4000x1000 has an area of 4,000,000 against
        // 2,000,000, so both sides are divided by sqrt(2), giving 2828x707. Neither side is then
        // over 3000.
        int a = width * height;
        if (a > MAX_AREA) {
            double normalization = Math.sqrt((double) a / MAX_AREA);
            width /= normalization;
            height /= normalization;
        }

        if (width > MAX_SIDE || height > MAX_SIDE) {
            // scale down so that neither side exceeds the maximum side length
            double normalization = Math.min(MAX_SIDE / (double) width, MAX_SIDE / (double) height);
            height *= normalization;
            width *= normalization;
        }

        if (width < MIN_SIZE || height < MIN_SIZE) {
            // The larger ratio brings the shorter side up to MIN_SIZE.
            double normalization = Math.max(MIN_SIZE / (double) width, MIN_SIZE / (double) height);
            height *= normalization;
            width *= normalization;
        }

        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        width = Math.max(Math.min(width, MAX_SIDE), MIN_SIZE); //in bounds

        //area check
        int a = width * height;
        // Mirrors setHeight, with the current height as the divisor.
        if (a > MAX_AREA) {
            width = MAX_AREA / height;
        }

        this.width = width;
    }

    public void translate(float x, float y) {
        centerX += x;
        centerY += y;
    }

    public interface Listener {
        void onLayoutChanged();
    }
}
