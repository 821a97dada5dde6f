/*
 * Edits meme captions in a top and a bottom text field placed over a preview frame. Focusing a
 * field sets the gravity mode. That mode scrolls the container to show the top or bottom of the
 * frame, marks the matching side button, and notifies the MemeMenuListener. A layout-change
 * listener, registered only between onResume and onPause, re-applies the scroll whenever the
 * container is laid out again. Every text change in either field is reported as onTextEdited.
 * setPreviewSize sizes the frame and the caption text from the preview dimensions.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.view.CustomEditText;
import com.peldatia.bandpix.features.editor.util.LayoutMath;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.bandpix.util.TypefaceCache;

public class MemeMenuFragment extends BaseFragment {

    @BindView(R.id.editor_meme_container)
    LinearLayout mMemeContainer;

    @BindView(R.id.editor_meme_frame2)
    FrameLayout mMemeFrame;

    @BindView(R.id.editor_meme_toptext)
    CustomEditText mTopText;

    @BindView(R.id.editor_meme_bottomtext)
    CustomEditText mBottomText;

    @BindView(R.id.editor_meme_top_btn)
    ImageView mTopButton;

    @BindView(R.id.editor_meme_bottom_btn)
    ImageView mBottomButton;

    private MemeMenuListener listener;

    /**
     * This starts at 0, which is neither TOP nor BOTTOM, so the first focus on either field always
     * applies its gravity.
     */
    private int gravity;

    private MemeTextWatcher textWatcher = new MemeTextWatcher();

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateScrollPosition();
        }
    };

    private void setGravity(int gravityMode) {
        gravity = gravityMode;
        updateScrollPosition();
    }

    private void updateScrollPosition() {
        // For BOTTOM the scroll shows the frame's lower part. For example, a 800px frame with 20px
        // top and bottom padding in a 500px container scrolls by 800+40-500 = 340. A container
        // taller than its content clamps to 0, and any other gravity scrolls to the top.
        int scrollY = (gravity == Gravity.BOTTOM)
                ? Math.max(0, mMemeFrame.getHeight()
                + mMemeContainer.getPaddingTop()
                + mMemeContainer.getPaddingBottom()
                - mMemeContainer.getHeight())
                : 0;
        mMemeContainer.setScrollY(scrollY);
    }

    public void setListener(MemeMenuListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.editor_meme_bottom_btn)
    public void onClickBottomBottom(View view) {
        // Focusing the field runs onFocusBottomText, which changes gravity and the button states;
        // the click itself changes nothing else.
        mBottomText.requestFocus();
        mBottomText.requestFocusFromTouch();
    }

    @OnClick(R.id.editor_meme_top_btn)
    public void onClickTopButton(View view) {
        mTopText.requestFocus();
        mTopText.requestFocusFromTouch();
    }

    @OnFocusChange(R.id.editor_meme_bottomtext)
    public void onFocusBottomText(boolean focus) {
        // Losing focus is ignored, and a field that regains focus while its gravity is already
        // active does not notify the listener again.
        if (!focus) return;

        if (gravity == Gravity.BOTTOM) return;

        setGravity(Gravity.BOTTOM);

        if (listener != null) {
            listener.onBottomTextFocused();
        }
        // The side buttons are updated only after the scroll and the listener call.
        mTopButton.setSelected(false);
        mBottomButton.setSelected(true);
    }

    @OnFocusChange(R.id.editor_meme_toptext)
    public void onFocusTopText(boolean focus) {
        if (!focus) return;

        if (gravity == Gravity.TOP) return;

        setGravity(Gravity.TOP);

        if (listener != null) {
            listener.onTopTextFocused();
        }
        mTopButton.setSelected(true);
        mBottomButton.setSelected(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MemeMenuListener) {
            setListener((MemeMenuListener) context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with onResume, so the listener is attached only while the fragment is
        // resumed.
        mMemeContainer.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMemeContainer.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTopText.setTypeface(TypefaceCache.antonFont);
        // Both fields share one watcher, so onTextEdited does not say which caption changed.
        mTopText.addTextChangedListener(textWatcher);
        // setFilters replaces the field's input filters with just AllCaps, so typed and pasted
        // text is uppercased.
        mTopText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mBottomText.setTypeface(TypefaceCache.antonFont);
        mBottomText.addTextChangedListener(textWatcher);
        mBottomText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_menu_meme;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        LayoutUtils.setSize(mMemeFrame, previewWidth, previewHeight);

        // The text size is in pixels, and both paddings are derived from it through LayoutMath, so
        // captions scale with the preview.
        int textSize = LayoutMath.computeItemSize(previewWidth, previewHeight);
        int padH = LayoutMath.half(textSize);
        int padV = LayoutMath.quarter(textSize);

        mTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTopText.setPadding(padH, padV, padH, padV);

        mBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBottomText.setPadding(padH, padV, padH, padV);
    }

    public EditText getTopEditText() {
        return mTopText;
    }

    public EditText getBottomEditText() {
        return mBottomText;
    }

    public void hideKeyboard() {
        // Disabling both fields keeps them from taking focus or input while the keyboard is
        // hidden; showKeyboard re-enables them.
        mTopText.setEnabled(false);
        mBottomText.setEnabled(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMemeContainer.getWindowToken(), 0);
    }

    public void showKeyboard() {
        mTopText.setEnabled(true);
        mBottomText.setEnabled(true);
        // Focusing the top field runs onFocusTopText, which scrolls to the top unless TOP is
        // already active.
        mTopText.requestFocus();
        mTopText.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTopText, InputMethodManager.SHOW_IMPLICIT);
    }

    private class MemeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This fires on every change, including each typed character, whenever a listener is
            // set.
            if (listener != null) listener.onTextEdited();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface MemeMenuListener {
        void onTopTextFocused();

        void onBottomTextFocused();

        void onTextEdited();
    }
}
