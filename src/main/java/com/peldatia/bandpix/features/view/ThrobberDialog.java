/*
 * A modal full-screen dialog that spins an image while it is shown. It can't be cancelled and its
 * content swallows every touch; the spin starts in onStart and is cleared in onStop, so it
 * restarts each time the dialog is shown.
 */
package com.peldatia.bandpix.features.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.peldatia.bandpix.R;

public class ThrobberDialog extends AppCompatDialog implements View.OnTouchListener {
    private ImageView throbberView;

    public ThrobberDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen_Translucent);
    }

    @Override
    protected void onCreate(Bundle stateBundle) {
        super.onCreate(stateBundle);
        // Blocks both the back key and touches outside from dismissing it.
        setCancelable(false);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_indicator, null);
        v.setOnTouchListener(this);
        setContentView(v);

        throbberView = (ImageView) findViewById(R.id.indicator_throbber);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation rotate360 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360);
        throbberView.startAnimation(rotate360);
    }

    @Override
    protected void onStop() {
        throbberView.clearAnimation();
        super.onStop();
    }

    // 터치 이벤트를 소비합니다.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so nothing under the dialog content receives it.
        return true;
    }
}
