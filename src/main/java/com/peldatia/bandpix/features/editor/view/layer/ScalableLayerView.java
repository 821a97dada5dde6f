/*
 * Overlay that shows the two text views of a StickerLabels model, one at the top and one at the
 * bottom, and keeps its own size equal to a target view's by listening to that view's layout
 * changes. Each size change posts a task that sets both texts' size and padding from the new
 * dimensions. Pressing animates both texts toward 0.9 and back to 1 through the "scale" property,
 * which goes through getScale and setScale. getScale, setScale and pressing all read the model, so
 * setMemeModel must be called first.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldatia.bandpix.features.editor.media.StickerLabels;
import com.peldatia.bandpix.features.editor.util.LayoutMath;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;

public class ScalableLayerView extends FrameLayout {

    private StickerLabels memeModel;
    private View.OnTouchListener touchListener;
    private View target;
    private Animator touchDownAnimator;
    private Animator touchUpAnimator;

    /**
     * Posted rather than run inside onSizeChanged, so the text resize, which requests a new
     * layout, happens after the current pass; it does nothing until a model is set.
     */
    private Runnable updateTextSizeTask = new Runnable() {
        @Override
        public void run() {
            if (memeModel == null) {
                return;
            }
            int size = LayoutMath.computeItemSize(getWidth(), getHeight());
            int padding = LayoutMath.half(size);
            int innerPadding = LayoutMath.quarter(size);
            memeModel.primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            memeModel.primaryText.setPadding(padding, innerPadding, padding, innerPadding);
            memeModel.secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            memeModel.secondaryText.setPadding(padding, innerPadding, padding, innerPadding);
        }
    };

    /**
     * Copies the target's new width and height onto this view so the overlay keeps covering it.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LayoutUtils.setSize(ScalableLayerView.this, (right - left), (bottom - top));
        }
    };

    /**
     * Built once; the start value is the scale at that first call and is reused by every later
     * start, and each run lasts 100 ms.
     */
    private Animator getTouchDownAnimator() {
        if (touchDownAnimator == null) {
            touchDownAnimator = ObjectAnimator.ofFloat(this, "scale", getScale(), 0.9f);
            touchDownAnimator.setDuration(100);
        }
        return touchDownAnimator;
    }

    private Animator getTouchUpAnimator() {
        if (touchUpAnimator == null) {
            touchUpAnimator = ObjectAnimator.ofFloat(this, "scale", getScale(), 1);
            touchUpAnimator.setDuration(100);
        }
        return touchUpAnimator;
    }

    /**
     * Called only after a model is stored; it reattaches the stored touch listener so one set
     * before the model still reaches the text views.
     */
    private void rebuildChildren() {
        removeAllViews();

        {
            memeModel.primaryText.setOnTouchListener(touchListener);
            memeModel.primaryText.setVisibility(VISIBLE);
            memeModel.primaryText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            LayoutUtils.setLayout(memeModel.primaryText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
            addView(memeModel.primaryText);
        }
        {
            memeModel.secondaryText.setOnTouchListener(touchListener);
            memeModel.secondaryText.setVisibility(VISIBLE);
            memeModel.secondaryText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            LayoutUtils.setLayout(memeModel.secondaryText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
            addView(memeModel.secondaryText);
        }
    }

    public ScalableLayerView(Context context) {
        super(context);
    }

    /**
     * Read from the primary text only; setScale keeps both texts equal.
     */
    public float getScale() {
        return memeModel.primaryText.getScaleX();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Removing first keeps the listener from being registered twice when setTarget has already
        // added it.
        if (target != null) {
            target.removeOnLayoutChangeListener(layoutChangeListener);
            target.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (target != null)
            target.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        post(updateTextSizeTask);
    }

    public void setMemeModel(StickerLabels memeModel) {
        if (memeModel == null) {
            return;
        }

        if (memeModel == this.memeModel) {
            return;
        }

        this.memeModel = memeModel;
        rebuildChildren();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
        if (memeModel == null) {
            return;
        }
        if (memeModel.primaryText != null) {
            memeModel.primaryText.setOnTouchListener(listener);
        }
        if (memeModel.secondaryText != null) {
            memeModel.secondaryText.setOnTouchListener(listener);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        Animator animator = pressed ? getTouchDownAnimator() : getTouchUpAnimator();
        animator.start();
        super.setPressed(pressed);
    }

    public void setScale(float scale) {
        memeModel.primaryText.setScaleX(scale);
        memeModel.primaryText.setScaleY(scale);
        memeModel.secondaryText.setScaleX(scale);
        memeModel.secondaryText.setScaleY(scale);
    }

    public void setTarget(View target) {
        // Null or the current target is ignored. The listener moves from the old target to the new
        // one, and this view is centered at the target's current size, which is 0x0 if the target
        // is not laid out yet, until its next layout change.
        if (target == null) {
            return;
        }
        if (target == this.target) {
            return;
        }

        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(layoutChangeListener);
        }
        this.target = target;
        this.target.addOnLayoutChangeListener(layoutChangeListener);

        FrameLayout.LayoutParams params = LayoutUtils.getFrameLayoutParams(this);
        params.width = this.target.getWidth();
        params.height = this.target.getHeight();
        params.gravity = Gravity.CENTER;

        setLayoutParams(params);
    }
}
