/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException raised
 * while deciding whether to intercept a touch, logs the message, and goes on without intercepting.
 */
package com.peldatia.bandpix.features.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.peldatia.util.LogUtil;

public class BugCatchViewPager extends ViewPager {
    public BugCatchViewPager(Context context) {
        super(context);
    }

    public BugCatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtil.logErrorMessage(e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.logErrorMessage(e.getMessage());
        }
        // This line is reached only after one of the two caught exceptions, and false leaves the
        // gesture with the child views.
        return false;
    }
}
