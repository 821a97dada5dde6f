/*
 * Draws its image rotated about its center and animates toward a target angle in 9-degree steps,
 * one step per draw pass, calling invalidate until the angle is reached. setRotation picks the
 * target and the direction, and onDraw advances currentDegree. The two wraparound cases, 270 to 0
 * and 0 to 270, are routed through 360 and -90 so the turn stays a quarter turn, then stored as 0
 * or 270 on arrival. onMeasure swaps width and height.
 */
package com.peldatia.bandpix.features.camera.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected int targetDegree = 0;
    protected int currentDegree = 0;

    private boolean clockwise;

    /**
     * One animation step of 9 degrees in the chosen direction; for example, 90 clockwise gives 99.
     */
    private int getDegree() {
        int DELTA_VALUE = 9;
        return clockwise ? currentDegree + DELTA_VALUE : currentDegree - DELTA_VALUE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if(currentDegree!= targetDegree) {
            currentDegree = getDegree();
            // Any overshoot snaps to the target. A target of 360 is stored back as 0, so later
            // comparisons use the 0 to 270 range.
            if(clockwise && currentDegree >= targetDegree) {
                if(targetDegree == 360) {
                    targetDegree = 0;
                }
                currentDegree = targetDegree;
            }
            if(!clockwise && currentDegree <= targetDegree) {

                if(targetDegree == -90) {
                    targetDegree = 270;
                }
                currentDegree = targetDegree;
            }
            // Schedules the next frame. Once currentDegree equals targetDegree, no further
            // invalidate is requested and the animation ends.
            invalidate();
        }
        canvas.save();
        canvas.rotate(currentDegree, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the width and height specs exchanged, then swaps the results, so the
        // view's size matches the image turned a quarter turn.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void setRotation(int target) {

        int to = target;
        // 270 to 0: keep turning on to 360
        if (to == 0 && currentDegree == 270) {
            to = 360;
        }

        // 0 to 270: turn back to -90
        if (to == 270 && currentDegree == 0) {
            to = -90;
        }

        // Equal angles mean there is nothing to animate. Otherwise the turn is clockwise when the
        // target is larger: current 0 with target 90 turns clockwise, and current 270 with target
        // 0 becomes 360 and also turns clockwise.
        if (currentDegree <= to) {
            if(currentDegree >= to) {
                return;
            }
            this.clockwise = true;
        } else {
            this.clockwise = false;
        }

        this.targetDegree = to;
        invalidate();
    }
}
