/*
 * Runs a text-entry menu made of an edit field and buttons for typeface, color and alignment.
 * setTextModel loads a TextModel into the views, or white sans-serif bold centered text when given
 * null, and getTextModel reads the views back into a new TextModel. Edits made through the field,
 * the color picker, the font picker or the align button report to the TextChangeListener whether
 * the text is non-empty. setTextModel may run before the views are bound: the model is only stored
 * then, and onViewCreated applies it.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.editor.media.TextModel;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.bandpix.features.editor.util.TextViewUtils;
import com.peldatia.bandpix.features.editor.view.widget.font.FontPicker;
import com.peldatia.bandpix.features.view.ColorPickerView;
import com.peldatia.bandpix.features.view.CustomEditText;
import com.peldatia.bandpix.features.view.ToggleImageView;
import com.peldatia.bandpix.util.AnimationHelper;
import com.peldatia.bandpix.util.TypefaceCache;
import com.peldatia.util.DisplayUtils;

public class TextMenuFragment extends BaseFragment {

    /**
     * LEFT and RIGHT include CENTER_VERTICAL, so setGravity's switch matches only these exact
     * values; a bare Gravity.LEFT falls to the default case and is applied to the field without
     * touching margins, width or the align button.
     */
    private static final int CENTER = Gravity.CENTER;
    private static final int LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private static final int RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    @BindView(R.id.editor_text_root)
    FrameLayout mRootView;

    @BindView(R.id.editor_text_edittext)
    CustomEditText mEditText;

    @BindView(R.id.editor_text_menu_typeface)
    ImageView mTypefaceButton;

    @BindView(R.id.editor_text_menu_color)
    ImageView mColorButton;

    @BindView(R.id.editor_text_menu_align)
    ToggleImageView mAlignButton;

    @BindView(R.id.editor_text_menu_colorpicker)
    ColorPickerView mColorPickerView;

    private TextModel textModel;

    public interface TextChangeListener {
        void onChange(boolean present);
    }

    private TextChangeListener changeListener;

    /**
     * 10 dp turned into pixels once, when the class loads, and used as the field's horizontal
     * margin.
     */
    private static final int textMargin = DisplayUtils.dpToPx(BandPixApplication.getContext(), 10);

    private class TextColorListener implements ColorPickerView.ColorListener {

        @Override
        public void onColorChanged(int color) {
            mEditText.setTextColor(color);

            // The listener gets whether the text is non-empty as TextViewUtils.isEmpty judges it,
            // not whether the color changed.
            if (changeListener != null) changeListener.onChange(!TextViewUtils.isEmpty(mEditText.getText()));
        }
    }

    private TextColorListener colorPickListener = new TextColorListener();
    private FontPicker fontPicker;

    public TextMenuFragment() {

    }

    public void setChangeListener(TextChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Does nothing before the views are bound or when the picker already matches; INVISIBLE counts
     * as hidden. The color button's selected state mirrors the picker's visibility, and
     * toggleColor reads it to decide the next state.
     */
    public void setColorPickerVisible(boolean visible) {
        if(mColorPickerView == null) return;
        if ((mColorPickerView.getVisibility() == View.VISIBLE) == visible) return;

        mColorButton.setSelected(visible);

        if (visible) {
            AnimationHelper.fadeView(mColorPickerView, View.VISIBLE);
        } else {
            AnimationHelper.fadeView(mColorPickerView, View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh model from the field on each call, so the views must be bound; the alignment
     * is the raw gravity value, which setTextModel feeds back to setGravity.
     */
    public TextModel getTextModel() {
        TextModel textModel = new TextModel();

        textModel.setSize(mEditText.getTextSize());
        textModel.setTextLines(TextViewUtils.getLines(mEditText));
        textModel.setColor(mEditText.getCurrentTextColor());
        textModel.setTypefaceName(TypefaceCache.getTypefaceName(mEditText.getTypeface()));
        textModel.setAlign(mEditText.getGravity());

        return textModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_editor_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies whatever model setTextModel stored while the views did not yet exist; null gives
        // the defaults.
        setTextModel(textModel);

        // Touches anywhere on the root are handed to the edit field, and its answer decides
        // whether the touch is consumed.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mEditText.dispatchTouchEvent(event);
            }
        });

        mColorPickerView.setColorPickListener(colorPickListener);
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (changeListener != null) changeListener.onChange(!TextViewUtils.isEmpty(s));
            }
        });

        // Runs on the first layout pass only, then removes itself.
        mEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Drops focus after the first layout; enableEditing requests it again.
                mEditText.clearFocus();
            }
        });
    }

    /**
     * Index order must match toggleAlign: 0 center, 1 left, 2 right. For example, LEFT sets index
     * 1, left margin 0, right margin textMargin and width WRAP_CONTENT. CENTER splits the margin
     * with integer division, so 25 px gives 12 px on each side, and it uses MATCH_PARENT width.
     */
    public void setGravity(int gravity) {
        switch (gravity) {
            case LEFT:
                mAlignButton.setIndex(1);
                LayoutUtils.setMargins(mEditText, 0, null, textMargin, null);
                LayoutUtils.setSize(mEditText,ViewGroup.LayoutParams.WRAP_CONTENT, null);
                break;
            case RIGHT:
                LayoutUtils.setMargins(mEditText, textMargin, null, 0, null);
                LayoutUtils.setSize(mEditText,ViewGroup.LayoutParams.WRAP_CONTENT, null);
                mAlignButton.setIndex(2);
                break;
            case CENTER:
                mAlignButton.setIndex(0);
                LayoutUtils.setMargins(mEditText, textMargin / 2, null, textMargin / 2, null);
                LayoutUtils.setSize(mEditText, ViewGroup.LayoutParams.MATCH_PARENT, null);
                break;
            default:
                break;
        }

        mEditText.setGravity(gravity);

        // Every alignment change notifies the listener, including the one setTextModel makes.
        if (changeListener != null) changeListener.onChange(!TextViewUtils.isEmpty(mEditText.getText()));
    }

    /**
     * Sets the picker too so it shows the same color; unlike the picker callback, this does not
     * notify the listener.
     */
    public void setTextColor(int textColor) {
        mColorPickerView.setColor(textColor);
        mEditText.setTextColor(textColor);
    }

    /**
     * The model is kept even when the views are unbound, so the early return below only defers
     * applying it.
     */
    public void setTextModel(TextModel textModel) {
        this.textModel = textModel;
        if (mEditText == null) return;
        int align;

        if (this.textModel != null) {
            // The model's lines are rejoined with newlines, and the cursor is put at the end of
            // the text.
            mEditText.setText(TextUtils.join("\n", textModel.getTextLines()));
            mEditText.setSelection(mEditText.getText().length());

            setTextColor(textModel.getColor());
            // The typeface is resolved by the name that getTextModel stored through TypefaceCache.
            setTypeface(TypefaceCache.getTypeface(textModel.getTypefaceName()));

            align = textModel.getAlign();
        } else {
            // With no model, the defaults are white text, the cached sans-serif bold font and
            // centered alignment.
            mEditText.setText(null);

            setTextColor(Color.WHITE);
            setTypeface(TypefaceCache.sansSerifBoldFont);

            align = CENTER;
        }

        setGravity(align);
    }

    /**
     * Keeps the font picker's selection in step once the picker has been created; no change
     * notification.
     */
    public void setTypeface(Typeface typeface) {
        mEditText.setTypeface(typeface);

        if (fontPicker != null) fontPicker.selectTypeface(typeface);
    }

    @OnClick(R.id.editor_text_menu_align)
    public void toggleAlign(View view) {
        // next() advances the button and returns its new index; index 1 maps to LEFT, and any
        // index other than 1 or 2 falls back to CENTER.
        int currentState = mAlignButton.next();
        int gravity;

        switch (currentState) {
            case 2: gravity = RIGHT; break;
            case 1: gravity = LEFT; break;
            default: case 0: gravity = CENTER; break;
        }

        setGravity(gravity);
    }

    @OnClick(R.id.editor_text_menu_color)
    public void toggleColor(View view) {
        setColorPickerVisible(!mColorButton.isSelected());
    }

    @OnClick(R.id.editor_text_menu_typeface)
    public void openFontPicker(View view) {
        // The picker is made once and reused. Its callback sets the typeface directly rather than
        // through setTypeface, so it does not reselect in the picker, and it notifies the
        // listener.
        if (fontPicker == null) {
            fontPicker = new FontPicker(getContext());

            fontPicker.setOnFontSelectedListener(new FontPicker.OnFontSelectedListener() {
                @Override
                public void onTypefaceSelected(Typeface typeface) {
                    mEditText.setTypeface(typeface);

                     if (changeListener != null) changeListener.onChange(!TextViewUtils.isEmpty(mEditText.getText()));
                }
            });
        }

        fontPicker.show();
    }

    public void disableEditing() {
        if (mEditText == null) return;

        mEditText.setEnabled(false);
    }

    /**
     * Does nothing before binding; otherwise it enables the field, takes focus and asks the input
     * method to show the soft keyboard with SHOW_IMPLICIT.
     */
    public void enableEditing() {
        if (mEditText == null) return;

        mEditText.setEnabled(true);
        mEditText.requestFocus();
        mEditText.requestFocusFromTouch();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empty TextWatcher so the anonymous watcher above overrides only onTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
