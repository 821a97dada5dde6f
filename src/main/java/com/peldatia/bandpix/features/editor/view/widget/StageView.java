/*
 * A FrameLayout whose only touch listener is one TouchDispatcher, installed by every constructor
 * through init. Further listeners are added to that dispatcher with addTouchListener instead of
 * replacing the view's listener.
 */
package com.peldatia.bandpix.features.editor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peldatia.bandpix.util.TouchDispatcher;

/**
 * Item 및 Controlbox를 자유롭게 배치할 수 있는 뷰입니다.
 */
public class StageView extends FrameLayout {

    private TouchDispatcher touchDispatcher = new TouchDispatcher();

    public StageView(Context context) {
        super(context);
        init();
    }

    public StageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(touchDispatcher);
    }

    /**
     * 터치 리스너를 등록합니다.
     *
     * @param listener 추가할 터치 리스너
     */
    public void addTouchListener(OnTouchListener listener) {
        touchDispatcher.addListener(listener);
    }

    /**
     * Still passes through to the framework, so calling it replaces the dispatcher and listeners
     * added through addTouchListener stop receiving events.
     */
    @Override
    @Deprecated
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }
}
