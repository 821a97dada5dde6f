/*
 * Shows thirty ColorPaletteView chips and keeps one chip selected at a time, with palette_1
 * remembered as the selected chip until the first tap. A tap on any chip unselects the previous
 * chip, reports the tapped chip's color as an int to the host's ColorListener, then marks the
 * tapped chip selected and remembers it. The listener comes from the attaching context when that
 * context implements ColorListener.
 */
package com.peldatia.bandpix.features.collage;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

public class ColorPickerFragment extends BaseFragment {

    public static ColorPickerFragment newInstance() {
        return new ColorPickerFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_color_pick;
    }

    private ColorListener colorListener;
    @BindView(R.id.fragment_colorpick_layout)
    LinearLayout mPaletteGroup;
    /**
     * Starts as the palette_1 chip through the binding, so the first tap unselects palette_1 even
     * if it was never marked selected.
     */
    @BindView(R.id.palette_1)
    ColorPaletteView mSelectedColorPaletteView;

    @OnClick({R.id.palette_1, R.id.palette_2, R.id.palette_3, R.id.palette_4, R.id.palette_5, R.id.palette_6, R.id.palette_7, R.id.palette_8, R.id.palette_9, R.id.palette_10, R.id.palette_11, R.id.palette_12, R.id.palette_13, R.id.palette_14, R.id.palette_15,
            R.id.palette_16, R.id.palette_17, R.id.palette_18, R.id.palette_19, R.id.palette_20, R.id.palette_21, R.id.palette_22, R.id.palette_23, R.id.palette_24, R.id.palette_25, R.id.palette_26, R.id.palette_27, R.id.palette_28, R.id.palette_29, R.id.palette_30})
    void onColorSelected(ColorPaletteView targetView) {
        if (targetView == null) {
            return;
        }

        // Unselecting before selecting means a second tap on the same chip leaves it selected: it
        // is cleared and then set again.
        if (mSelectedColorPaletteView != null) {
            mSelectedColorPaletteView.setSelected(false);
        }

        // Color.parseColor turns the chip's hex string into a packed ARGB int. For example,
        // #1c1c1c gives 0xFF1C1C1C, which is opaque because no alpha was given.
        if (colorListener != null) {
            colorListener.onColorPicked(Color.parseColor(targetView.getSelectedColor()));
        }

        targetView.setSelected(true);
        mSelectedColorPaletteView = targetView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorListener) {
            colorListener = (ColorListener) context;
        }
    }

    public interface ColorListener {
        void onColorPicked(@ColorInt int color);
    }
}
