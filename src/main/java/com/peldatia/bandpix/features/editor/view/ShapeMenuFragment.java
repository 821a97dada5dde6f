/*
 * Edits a shape's fill colour, outline colour and outline width. The three values live in fields
 * that act as the source of truth, and update() copies them into the two colour pickers and the
 * width seek bar whenever those views exist, so the setters may be called before the view is
 * created. User edits arrive through three inner listeners, which store the new value and report
 * it to the ShapeListener. The colour listeners also keep fill and outline from both being
 * transparent by switching the other one to white. The three menu buttons work as tabs that show
 * one of the three editors.
 */
package com.peldatia.bandpix.features.editor.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.bandpix.features.view.ColorPickerView;
import com.peldatia.bandpix.features.view.CustomSeekbar2;

public class ShapeMenuFragment extends BaseFragment {

    @BindView(R.id.editor_shape_menu_fill_color)
    protected ImageView mFillColorButton;

    @BindView(R.id.editor_shape_menu_outline_color)
    protected ImageView mOutlineColorButton;

    @BindView(R.id.editor_shape_menu_outline_width)
    protected ImageView mOutlineWidthButton;

    @BindView(R.id.editor_shape_outline_width)
    protected FrameLayout mOutlineWidthLayout;

    @BindView(R.id.editor_shape_fill_colorpicker)
    protected ColorPickerView mFillColorPicker;

    @BindView(R.id.editor_shape_outline_colorpicker)
    protected ColorPickerView mOutlineColorPicker;

    @BindView(R.id.editor_shape_seekbar)
    protected CustomSeekbar2 mOutlineWidthSeekbar;

    @BindView(R.id.editor_shape_seekbar_label)
    protected TextView mOutlineWidthLabel;

    private FillColorListener fillColorListener = new FillColorListener();
    private OutlineColorListener outlineColorListener = new OutlineColorListener();
    private OutlineWidthListener outlineWidthListener = new OutlineWidthListener();

    private int fillColor = Color.WHITE;
    private int outlineColor = Color.TRANSPARENT;
    /**
     * The default width sits 30 steps above DEFAULT_STROKE_WIDTH, and toProgress turns it back
     * into progress 30.
     */
    private float outlineWidth = toWidth(30);

    // The seek bar's 0..99 progress maps linearly onto the outline width range.
    private int toProgress(float width) {
        // Rounding to the nearest step absorbs float error, so 2.9999 steps gives progress 3. Widths
        // are not clamped: values below DEFAULT_STROKE_WIDTH or above DEFAULT_SPACING fall outside 0..99.
        return Math.round((width - OutlineTextView.DEFAULT_STROKE_WIDTH) / ((OutlineTextView.DEFAULT_SPACING - OutlineTextView.DEFAULT_STROKE_WIDTH) / 99f));
    }

    /**
     * Progress 0 gives DEFAULT_STROKE_WIDTH, progress 99 gives DEFAULT_SPACING, and each step in
     * between adds one ninety-ninth of that range.
     */
    private float toWidth(int progress) {
        return OutlineTextView.DEFAULT_STROKE_WIDTH + ((OutlineTextView.DEFAULT_SPACING - OutlineTextView.DEFAULT_STROKE_WIDTH) / 99f) * progress;
    }

    /**
     * The null checks let the setters run before onViewCreated or after unbind; the stored values
     * are then applied by the update() call at the end of onViewCreated.
     */
    private void update() {
        if (mFillColorPicker != null) {
            mFillColorPicker.setColor(fillColor);
        }
        if (mOutlineColorPicker != null) {
            mOutlineColorPicker.setColor(outlineColor);
        }
        if (mOutlineWidthSeekbar != null) {
            int progress = toProgress(outlineWidth);
            // The width is turned back into a step first, so any width shows as the nearest step.
            mOutlineWidthSeekbar.setProgress(progress);
            // The label shows the step number, not the width.
            mOutlineWidthLabel.setText("" + progress);
        }
    }

    public interface ShapeListener {
        void onFillColorChanged(int color);
        void onOutlineColorChanged(int color);
        void onOutlineWidthChanged(float width);
    }

    private ShapeListener mListener;

    public void setListener(ShapeListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFillColorPicker.setColorPickListener(fillColorListener);
        mFillColorPicker.setHasTransparency(true);

        mOutlineColorPicker.setColorPickListener(outlineColorListener);
        mOutlineColorPicker.setHasTransparency(true);
        mOutlineColorPicker.setStyle(Paint.Style.STROKE);

        mOutlineWidthSeekbar.setOnSeekBarChangeListener(outlineWidthListener);

        // This runs after the listeners are attached, but the equality checks in the colour
        // listeners make any echo from setColor a no-op.
        update();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_editor_shape;
    }

    /**
     * The public setters neither notify the ShapeListener nor apply the transparency rule, which
     * only the user-edit listeners enforce.
     */
    public void setFillColor(int color) {
        fillColor = color;
        update();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        update();
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
        update();
    }

    /**
     * Selecting one tab deselects the other two. INVISIBLE keeps the hidden editors' space in the
     * layout.
     */
    @OnClick(R.id.editor_shape_menu_fill_color)
    public void showFillColorPicker(View v) {
        mFillColorButton.setSelected(true);
        mOutlineColorButton.setSelected(false);
        mOutlineWidthButton.setSelected(false);

        mFillColorPicker.setVisibility(View.VISIBLE);
        mOutlineColorPicker.setVisibility(View.INVISIBLE);
        mOutlineWidthLayout.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.editor_shape_menu_outline_color)
    public void showOutlineColorPicker(View v) {
        mFillColorButton.setSelected(false);
        mOutlineColorButton.setSelected(true);
        mOutlineWidthButton.setSelected(false);

        mFillColorPicker.setVisibility(View.INVISIBLE);
        mOutlineColorPicker.setVisibility(View.VISIBLE);
        mOutlineWidthLayout.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.editor_shape_menu_outline_width)
    public void showOutlineWidthSeekbar(View v) {
        mFillColorButton.setSelected(false);
        mOutlineColorButton.setSelected(false);
        mOutlineWidthButton.setSelected(true);

        mFillColorPicker.setVisibility(View.INVISIBLE);
        mOutlineColorPicker.setVisibility(View.INVISIBLE);
        mOutlineWidthLayout.setVisibility(View.VISIBLE);
    }

    private class FillColorListener implements ColorPickerView.ColorListener {

        @Override
        public void onColorChanged(int color) {
            // Repeated or echoed colours stop here, so the listener hears only real changes.
            if (color == fillColor) {
                return;
            }
            fillColor = color;

            if (mListener != null) {
                mListener.onFillColorChanged(color);
            }

            // Fill and outline must not both be transparent, or the shape would vanish.
            if (fillColor == Color.TRANSPARENT && outlineColor == Color.TRANSPARENT) {
                // setOutlineColor updates the picker, and the listener is notified separately
                // because the setter does not notify. The host therefore gets the transparent fill
                // first and then the white outline.
                setOutlineColor(Color.WHITE);
                if (mListener != null) {
                    mListener.onOutlineColorChanged(Color.WHITE);
                }
            }
        }
    }

    private class OutlineColorListener implements ColorPickerView.ColorListener {

        @Override
        public void onColorChanged(int color) {
            if (color == outlineColor) {
                return;
            }
            outlineColor = color;

            if (mListener != null) {
                mListener.onOutlineColorChanged(color);
            }

            // Fill and outline must not both be transparent, or the shape would vanish.
            if (fillColor == Color.TRANSPARENT && outlineColor == Color.TRANSPARENT) {
                // This is the mirror of the fill case: the fill becomes white, and the host hears
                // the outline change first.
                setFillColor(Color.WHITE);
                if (mListener != null) {
                    mListener.onFillColorChanged(Color.WHITE);
                }
            }
        }
    }

    private class OutlineWidthListener implements CustomSeekbar2.SeekListener {

        @Override
        public void onTrackingStarted(CustomSeekbar2 seekBar) {
            // The label is tinted while the thumb is held and restored in onTrackingStopped.
            mOutlineWidthLabel.setTextColor(getContext().getResources().getColor(R.color.seekbar_pressed_color));
        }

        @Override
        public void onProgressChanged(CustomSeekbar2 seekBar, int progress, boolean fromUser) {
            // Programmatic progress changes are ignored here, which keeps update()'s own
            // setProgress from being reported as a user edit.
            if (!fromUser) {
                return;
            }
            float width = toWidth(progress);

            // Equal progress yields exactly the same float, so repeated events for one step are
            // dropped.
            if (width == outlineWidth) {
                return;
            }
            outlineWidth = width;
            // update() sets the seek bar to toProgress(width), which gives back the same progress
            // (42 maps to a width and back to 42), and it refreshes the label.
            update();

            if (mListener != null) {
                mListener.onOutlineWidthChanged(width);
            }
        }

        @Override
        public void onTrackingStopped(CustomSeekbar2 seekBar) {
            mOutlineWidthLabel.setTextColor(getContext().getResources().getColor(R.color.seekbar_released_color));
        }
    }
}
