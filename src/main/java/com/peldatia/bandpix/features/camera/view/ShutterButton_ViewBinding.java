/*
 * Routes touch events from a source view to ShutterButton.onTouch. ButterKnife.bind in
 * ShutterButton.init creates it with the button as both target and source. unbind removes the
 * touch listener and drops both references; a second call throws IllegalStateException.
 */
package com.peldatia.bandpix.features.camera.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;

public class ShutterButton_ViewBinding implements Unbinder {
    private ShutterButton target;

    private View sourceView;

    @SuppressLint("ClickableViewAccessibility")
    public ShutterButton_ViewBinding(ShutterButton target, View source) {
        this.target = target;

        View view;
        view = source;
        sourceView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
    }

    @Override
    public void unbind() {
        ShutterButton target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        sourceView.setOnTouchListener(null);
        sourceView = null;
    }
}
