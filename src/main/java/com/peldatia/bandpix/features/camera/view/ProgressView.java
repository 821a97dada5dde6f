/*
 * Draws a growing half-transparent white pie wedge over an image as a looping progress indicator.
 * A countdown timer adds 6 degrees per tick and restarts itself on finish, so the wedge keeps
 * sweeping until hide cancels it. The running flag lets the animation resume when the view is
 * attached again after a detach stopped it.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.peldatia.util.DisplayUtils;

public class ProgressView extends ImageView {

    private Paint arcPaint;
    private RectF arcBounds;
    private float angle;
    private boolean running;

    /**
     * Runs 300 ms with 5 ms ticks and onFinish calls start again, so it loops until cancelled; at
     * the nominal rate 60 ticks of 6 degrees make a full turn per run, and the modulo wraps 360
     * back to 0.
     */
    private CountDownTimer timer = new CountDownTimer(300, 5) {
        @Override
        public void onFinish() {
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            angle += 6;
            angle %= 360;
            postInvalidate();
        }
    };

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTreeObserver vto = getViewTreeObserver();
        // Runs once after the first layout and then removes itself; arcBounds is a square of the
        // view's width inset by 5 dp on every side, and until it is set no arc is drawn.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                arcPaint = new Paint();
                arcPaint.setAntiAlias(true);
                arcPaint.setStyle(Paint.Style.FILL);
                arcPaint.setColor(Color.WHITE);
                arcPaint.setAlpha((int) (0.5f * 255));

                int padding = DisplayUtils.dpToPxInt(getContext(), 5);

                arcBounds = new RectF(padding, padding, getWidth() - padding, getWidth() - padding);
            }
        });
    }

    public void hide() {
        angle = 0;
        running = false;
        timer.cancel();
        setVisibility(INVISIBLE);
    }

    /**
     * Restarts the timer on reattach if show was called without a later hide, since detaching
     * cancels it.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            timer.cancel();
            timer.start();
        }
    }

    @Override protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(arcBounds != null) {
            canvas.drawArc(arcBounds, 0, angle, true, arcPaint);
        }
    }

    /**
     * Does not invalidate; the new angle shows on the next tick or redraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Cancelling first makes start begin a fresh 300 ms run instead of overlapping the old one.
     */
    public void show() {
        angle = 0;
        running = true;
        timer.cancel();
        timer.start();
        setVisibility(VISIBLE);
    }
}
