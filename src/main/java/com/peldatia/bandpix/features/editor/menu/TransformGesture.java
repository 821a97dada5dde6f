/*
 * Derives scale and rotation for a view from a single pointer dragged relative to the view's
 * centre, using screen coordinates.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.peldatia.bandpix.features.editor.util.LayoutUtils;

public class TransformGesture {
    private final Rect bounds;
    private final float radius;
    private final float startDistance;
    private final float startAngle;

    private float scaleFactor = 1;
    private float rotation = 0;

    public TransformGesture(View view, MotionEvent motionEvent) {
        bounds = LayoutUtils.getFrameBounds(view);
        int[] offset = new int[2];
        ((View)view.getParent()).getLocationOnScreen(offset);
        // Moves the frame bounds by the parent's screen position so they can be compared with raw
        // event coordinates.
        this.bounds.offset(offset[0], offset[1]);
        float dx = motionEvent.getRawX() - this.bounds.centerX();
        float dy = motionEvent.getRawY() - this.bounds.centerY();
        this.radius = (float) Math.hypot(this.bounds.centerX() - this.bounds.left, this.bounds.centerY() - this.bounds.top);
        // radius is the half-diagonal. startDistance subtracts it so that the first touch maps to
        // scale 1.
        this.startDistance = (float) (Math.hypot(dx, dy) - this.radius);
        this.startAngle = angleOf(dx, dy);
    }

    private float angleOf(float dX, float dY) {
        float degree = (float) Math.toDegrees(Math.atan2(dY, dX));
        if (degree < 0) {
            degree += 360;
        }
        return degree;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
    public void update(MotionEvent motionEvent) {
        float dX = motionEvent.getRawX() - this.bounds.centerX();
        float dY = motionEvent.getRawY() - this.bounds.centerY();

        double distance = Math.hypot(dX, dY) - this.startDistance;

        // Example: radius 100 and a first touch 150 from the centre give startDistance 50; moving
        // to 250 then gives a distance of 200 and a scale of 2.
        scaleFactor = (float) Math.abs(distance / radius);
        // Both angles lie in [0, 360), so rotation ranges over (-360, 360); moving from 350 to 10
        // degrees gives -340.
        rotation = angleOf(dX, dY) - startAngle;
    }

    public float getRotation() {
        return rotation;
    }
}
