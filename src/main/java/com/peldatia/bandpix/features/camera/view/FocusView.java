/*
 * Draws the tap-to-focus indicator: a thin white ring while focusing and after focus ends, and
 * nothing extra once hidden. setFocusVisible(true) starts focusing and stamps the start time;
 * setFocusVisible(false) schedules the success and hide states so the ring stays up at least 400
 * ms from that stamp. Paints are created and the state reset to HIDE in onSizeChanged, so that has
 * to run before the first focus is drawn. centerAt moves the view so it is centered on a touch
 * point.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.peldatia.util.DisplayUtils;
import com.peldatia.util.LogUtil;
import com.peldatia.bandpix.R;

public class FocusView extends ImageView {

private FocusState state;

private Paint focusPaint;

private Paint fillPaint;

public FocusView(Context context) {
    super(context);
}

public FocusView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
}

public FocusView(Context context, AttributeSet attrs,
                 int defStyle) {
    super(context, attrs, defStyle);
}

/**
 * Both paints draw white with a 1 dp stroke; focusPaint outlines, while fillPaint keeps the
 * default fill style.
 */
private void initPaints(){
    focusPaint = new Paint();
    focusPaint.setColor(Color.parseColor("#ffffff"));
    focusPaint.setStyle(Paint.Style.STROKE);
    focusPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),1F));
    focusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

    fillPaint = new Paint();
    fillPaint.setColor(0xFFFFFFFF);
    fillPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1F));
    fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

}
public void  setFocusVisible(final boolean visible){
    if(visible) {
        setVisibility(VISIBLE);
        LogUtil.logDebug("FocusView","focusView visible");
        this.state = FocusState.FOCUSING;

        this.invalidate();


        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.focus_in);
        startAnimation(animation);
        focusStartTime = System.currentTimeMillis();
    }else{
        LogUtil.logDebug("FocusView","focusView invisible");
        long delay = 200L;
        // Delay = max(200 - elapsed, 0) + 200, so the runnables fire no sooner than 400 ms after
        // focus began: hidden 50 ms in gives 150 + 200 = 350 ms, firing at 400 ms; hidden 500 ms
        // in gives 0 + 200, firing at 700 ms.
        long timeGap = Math.max(200-(System.currentTimeMillis() - focusStartTime),0);
        timeGap += delay;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = FocusState.SUCCESS;
                invalidate();

            }
        }, timeGap);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is re-read here so that if setFocusVisible(true) began a new focus
                // meanwhile, fewer than 400 ms have passed since the new stamp and the ring is not
                // hidden.
                long focusTime = System.currentTimeMillis()-focusStartTime;

                if(focusTime>=400) {
                    state = FocusState.HIDE;
                    invalidate();
                }
            }
        }, timeGap);
    }

}
/**
 * Start of the current focus in wall-clock milliseconds; 0 until the first focus.
 */
long focusStartTime ;
@Override
protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int height = getHeight();
    int width = getWidth();
    // In the HIDE state nothing is drawn beyond what the ImageView itself draws.
    if(state== FocusState.HIDE) {
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0, Canvas.ALL_SAVE_FLAG);
        return;
    }


    canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
    if(state == FocusState.SUCCESS){
        float radius = 8F;
        DisplayUtils.dpToPx(getContext(),radius);

        // Radius is half the width less 1 dp, the stroke width, so the ring stays inside the
        // view's bounds.
        canvas.drawCircle( getWidth()/2, getHeight()/2, getWidth()/2 - DisplayUtils.dpToPx(getContext(),1F), focusPaint);
        Log.d("FocusView", "onDraw - Focus Success");
    }else if(state== FocusState.FOCUSING){
        canvas.drawCircle( getWidth()/2, getHeight()/2, getWidth()/2 - DisplayUtils.dpToPx(getContext(),1F), focusPaint);
        Log.d("FocusView", "onDraw - Focus Wait");

    }else{
        canvas.drawRect( width/2, height/2, width, height, focusPaint);
        Log.d("FocusView", "onDraw - Focus in");
    }


}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    Log.d("FocusView", "onSizeChanged - ");
    super.onSizeChanged(w, h, oldw, oldh);
    // Paints are rebuilt and drawing enabled here, and every size change leaves the indicator
    // hidden.
    initPaints();
    setWillNotDraw(false);
    state = FocusState.HIDE;
    invalidate();
}

/**
 * Re-lays out the view at its current size so its center lands on (x, y); a 100 px wide view
 * centered at x = 300 gets left 250 and right 350.
 */
public void centerAt(float x , float y){
    int left = (int)(x - getWidth()/2);
    int top = (int)(y - getHeight()/2);
    this.layout(left, top, left + getWidth(), top + getHeight());

}
private enum FocusState {
    FOCUSING, SUCCESS, HIDE
}
}
