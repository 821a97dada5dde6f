/*
 * Turns one pointer's movement into a scale factor relative to a down point given through
 * setDownPoint. The scale is the current distance from that point, projected onto the direction at
 * touch down, divided by the distance at touch down.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.view.MotionEvent;

import com.peldatia.util.AngleUtil;

public class PinchZoomTracker {
    private double scale = 1.0d;
    private float downX;
    private float downY;
    private double downDistance;
    private double downAngle;

    public boolean handleTouch(MotionEvent event) {
        final float dx = event.getRawX() - downX;
        final float dy = event.getRawY() - downY;
        final double hyp = AngleUtil.magnitude(dx, dy);
        final double angle = AngleUtil.angleOf(dx, dy);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downDistance = hyp;
                downAngle = angle;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down distance of 100 followed by a distance of 150 in the same
                // direction gives cos(0) = 1 and a scale of 1.5.
                double ratio = Math.cos(Math.abs(angle - downAngle));
                scale = (hyp * ratio) / downDistance;
                break;
            default:
                break;
        }
        return true;
    }

    public double getScale() {
        return scale;
    }

    public void setDownPoint(float x, float y) {
        downX = x;
        downY = y;
    }
}
