/*
 * Passes every touch event to each registered listener and always reports the event consumed,
 * ignoring what the listeners return.
 */
package com.peldatia.bandpix.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TouchDispatcher implements View.OnTouchListener {
    private Set<View.OnTouchListener> listeners ;

    public TouchDispatcher() {
        // The set ignores duplicate listeners, and iteration uses a snapshot, so adding a listener
        // during dispatch cannot break the loop.
        listeners = new CopyOnWriteArraySet<>();
    }

    public void addListener(View.OnTouchListener l) {
        listeners.add(l);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        for( View.OnTouchListener listener : listeners) {
            listener.onTouch(v, event);
        }
        // Returning true keeps the view receiving the gesture's later events.
        return true;
    }
}
