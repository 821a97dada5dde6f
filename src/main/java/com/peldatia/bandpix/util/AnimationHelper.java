/*
 * Plays short view animations, 200 ms fades or slides, and leaves the view at a requested
 * visibility. animateView wraps the caller's optional listener and forwards every event to it. On
 * start it forces the view visible; on end it applies the target visibility.
 */
package com.peldatia.bandpix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static void fadeView(final View v, final int visibility) {
        fadeView(v, visibility, null);
    }

    public static void fadeView(final View v, final int visibility, final Animation.AnimationListener listener) {
        animateView(v, createFadeAnimation(visibility), visibility, listener);
    }



    public static void animateView(final View v, final Animation anim, final int visibility) {
        animateView(v, anim, visibility, null);
    }

    public static void animateView(final View v, Animation anim, final int visibility, final Animation.AnimationListener listener) {
        // Stops any animation already running on the view so the new one replaces it.
        v.clearAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: fadeView(v, View.GONE) runs alpha 1 to 0, then leaves v gone.
                v.setVisibility(visibility);
                if(listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(listener != null)
                    listener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible even when hiding, because a view that is already gone would not
                // show its fade-out; the end callback sets the final state.
                v.setVisibility(View.VISIBLE);
                v.requestLayout();
                if(listener != null)
                    listener.onAnimationStart(animation);
            }
        });
        v.startAnimation(anim);
    }

    public static Animation createSlideAnimation(int height, int visibility) {
        Animation anim = null;
        if(visibility == View.VISIBLE) {
            // Slide in from above
            anim = new TranslateAnimation(0, 0, -height, 0);
        } else {
            // Slide out downward
            anim = new TranslateAnimation(0, 0, 0, height);
        }
        anim.setDuration(200l);
        return anim;
    }


    public static Animation createFadeAnimation(int visibility) {
        Animation anim;

        if (visibility == View.VISIBLE) {
            anim = new AlphaAnimation(0, 1);
        } else {
            anim = new AlphaAnimation(1, 0);
        }

        // Matches the 200 ms of the slide animation.
        anim.setDuration(200);
        return anim;
    }

}
