/*
 * Reports horizontal scrolling to one ScrollListener and detects when scrolling has stopped by
 * debouncing. Each scroll change reschedules a main-thread task 250 ms ahead, so the stop callback
 * runs only after no change has arrived for that long. A touch listener raises userTouching on
 * finger down, and the stop task lowers it again after notifying the listener. The listener is set
 * through setOnScrollChangeListener and should be in place before scrolling starts, because
 * onScrollChanged calls it directly.
 */
package com.peldatia.bandpix.features.camera.view.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollNotifyView extends HorizontalScrollView {
    private ScrollListener scrollListener;

    /**
     * Bound to the main looper, so the stop task always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scrollStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollStopped();
                // userTouching is cleared only when a listener is set; with no listener the flag
                // keeps its value.
                userTouching = false;
            }
        }
    };
    private boolean userTouching;

    public HorizontalScrollNotifyView(Context context) {
        super(context);
        initListeners();
    }

    public HorizontalScrollNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public HorizontalScrollNotifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only ACTION_DOWN is examined. Returning false leaves the event unconsumed, so
                // HorizontalScrollView still scrolls and flings normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    userTouching = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        scrollListener.onScrolled(oldX, x);
        // Removing the pending task before posting again turns a burst of scroll changes into one
        // stop callback. For example, changes at 0, 100 and 200 ms give a single onScrollStopped
        // at about 450 ms.
        handler.removeCallbacks(scrollStopRunnable);
        handler.postDelayed(scrollStopRunnable, 250);
    }

    /**
     * Set a ScrollViewListener that will be notified of scroll position
     * changes.
     *
     * @param scrollViewListener The listener to notify
     */
    public void setOnScrollChangeListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }


    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    /**
     * This listener provides scrollview notifications
     */
    public interface ScrollListener {

        /**
         * Called when the scroll view has scrolled
         *
         * @param oldX The previous X scroll position
         * @param x The current X scroll position
         */
        void onScrolled(int oldX, int x);

        /**
         * Called once the scroll position has not changed for 250 ms.
         */
        void onScrollStopped();
    }
}
