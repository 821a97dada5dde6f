/*
 * Turns touches on a view into four swipe callbacks. An instance is set as the view's
 * OnTouchListener. Each event is passed to a GestureDetectorCompat built with this object as its
 * listener, and that detector calls back into the methods here. Only onFling has logic: it picks a
 * direction and calls one of the onSwipe methods, which subclasses override. The other detector
 * callbacks do nothing and report the event as unhandled, except onDown.
 */
package com.peldatia.bandpix.features.editor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public abstract class GestureListener implements
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetectorCompat gestureDetector;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetectorCompat(context, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result becomes the touch listener's result, which decides whether the
        // view keeps receiving this gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true makes onTouch return true for the down event, so the rest of the gesture
     * arrives and a fling can be seen.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The axis with the larger displacement wins, and a tie goes to the vertical branch.
            // Example: from (0,0) to (150,40) with velocityX 500 is horizontal, both values pass
            // 100, and diffX is positive, so onSwipeRight runs.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both the distance and the velocity must exceed 100 on the chosen axis. Shorter
                // or slower flings fall through and return false.
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        return onSwipeRight();
                    } else {
                        return onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        return onSwipeDown();
                    } else {
                        return onSwipeUp();
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception raised while reading the events is printed, and the fling is reported
            // as unhandled.
            exception.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * By default a swipe is reported as unhandled, so subclasses override only the directions they
     * use.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }
}
