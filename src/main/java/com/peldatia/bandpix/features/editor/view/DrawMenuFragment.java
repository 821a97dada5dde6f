/*
 * Builds the editor's drawing tool menu. It has three mutually exclusive modes (color, brush size
 * and erase size), and each mode owns a panel and a highlighted button. The modes report the
 * active color and stroke size to a MenuCallback. onViewCreated sets defaults and wires the
 * seekbars and color picker to inner listener objects. It then registers those same objects as
 * modes with an EditorModeController and selects the color mode. progressToSize turns seekbar
 * progress into a pixel size, and a floating BrushPreviewView shows a circle of that size while a
 * seekbar is dragged.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.editor.EditorModeController;
import com.peldatia.bandpix.features.view.ColorPickerView;
import com.peldatia.bandpix.features.view.CustomSeekBar;
import com.peldatia.util.DisplayUtils;

public class DrawMenuFragment extends BaseFragment {

    @BindView(R.id.editor_menu_draw_color)
    ImageView mColorButton;
    @BindView(R.id.editor_menu_draw_brush)
    ImageView mBrushButton;
    @BindView(R.id.editor_menu_draw_erase)
    ImageView mEraseButton;
    @BindView(R.id.editor_menu_draw_undo)
    ImageView mUndoButton;

    @BindView(R.id.editor_menu_draw_colorpicker)
    ColorPickerView mColorPickerView;

    @BindView(R.id.editor_menu_draw_brushsize)
    FrameLayout mBrushSizeView;
    @BindView(R.id.editor_menu_draw_brushsize_seekbar)
    CustomSeekBar mBrushSizeSeekbar;
    @BindView(R.id.editor_menu_draw_brushsize_value)
    TextView mBrushSizeValue;

    @BindView(R.id.editor_menu_draw_erasesize)
    FrameLayout mEraseSizeView;
    @BindView(R.id.editor_menu_draw_erasesize_seekbar)
    CustomSeekBar mEraseSizeSeekbar;
    @BindView(R.id.editor_menu_draw_erasesize_value)
    TextView mEraseSizeValue;

    private ColorModeListener colorPickListener = new ColorModeListener();
    private BrushSizeListener brushSizeListener = new BrushSizeListener();
    private EraseSizeListener eraseSizeListener = new EraseSizeListener();
    /**
     * Both sizes are in pixels, already converted from dp by progressToSize. Each mode reports its
     * own size, so switching modes restores that mode's size on the host.
     */
    private int brushSize;
    private int eraseSize;
    /**
     * Host callback, null until setListener is called. Each report below checks for it and is
     * skipped while it is null.
     */
    private MenuCallback listener;
    private BrushPreviewView brushPreview;
    /**
     * Created in onViewCreated, so the button click handlers below depend on the view having been
     * created first.
     */
    private EditorModeController toolSelector;

    /**
     * Maps seekbar progress linearly onto 2 to 75 dp and converts the result to pixels. The ratio
     * is read from the brush seekbar for both seekbars, which share max 73. With max 73 the ratio
     * is 1, so progress 5 gives 2 + 5 = 7 dp and progress 73 gives 75 dp.
     */
    private int progressToSize(int progress) {
        // - Min size : 2dp
        // - Max size : 75dp
        float ratio = 73.0f / mBrushSizeSeekbar.getMax();
        return DisplayUtils.dpToPx(getContext(), (int) (2 + Math.ceil(progress * ratio)));
    }

    public void setListener(MenuCallback listener) {
        this.listener = listener;
    }

    /**
     * May be called before the view exists or after unbinding, while the bound field is null; the
     * request is ignored then.
     */
    public void setUndoEnabled(boolean available) {
        if (mUndoButton != null) {
            mUndoButton.setEnabled(available);
        }
    }

    @OnClick(R.id.editor_menu_draw_brush)
    public void onBrushButton(View view) {
        toolSelector.set(2); // brush size mode
    }

    @OnClick(R.id.editor_menu_draw_color)
    public void onColorButton(View view) {
        toolSelector.set(1); // color mode
    }

    @OnClick(R.id.editor_menu_draw_erase)
    public void onEraseButton(View view) {
        toolSelector.set(3); // erase mode
    }

    @OnClick(R.id.editor_menu_draw_undo)
    public void onUndo(View view) {
        // Guard so a disabled undo button never forwards a request, even if a click reaches this
        // handler.
        if (!view.isEnabled()) return;

        if (listener != null) {
            listener.onUndoRequested();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Undo starts disabled until the host reports something to undo through setUndoEnabled.
        mUndoButton.setEnabled(false); // default disabled

        mColorPickerView.setColor(Color.WHITE); // default white
        mColorPickerView.setColorPickListener(colorPickListener);

        mBrushSizeSeekbar.setProgress(5);
        mBrushSizeSeekbar.setMax(73);
        // Computed directly because the change listener is attached only on the next line, so
        // setting the progress above fires nothing here.
        brushSize = progressToSize(5); // default is 5 seekbar progress
        mBrushSizeSeekbar.setOnSeekBarChangeListener(brushSizeListener);
        // The label shows progress + 2, which equals the dp size from progressToSize while the
        // ratio is 1 (progress 5 reads 7).
        mBrushSizeSeekbar.setLabelFilter(new CustomSeekBar.LabelFormatter() {
            @Override
            public CharSequence format(int value) {
                return String.valueOf(value + 2);
            }
        });

        // Both seekbars start at progress 5, so copying brushSize gives the same 7 dp erase size
        // without calling progressToSize again.
        eraseSize = brushSize; // default is brushSize
        mEraseSizeSeekbar.setProgress(5);
        mEraseSizeSeekbar.setMax(73);
        mEraseSizeSeekbar.setOnSeekBarChangeListener(eraseSizeListener);
        mEraseSizeSeekbar.setLabelFilter(new CustomSeekBar.LabelFormatter() {
            @Override
            public CharSequence format(int value) {
                return String.valueOf(value + 2);
            }
        });

        // The preview is not part of the fragment layout. It lives in its own PopupWindow and is
        // shown only while a seekbar is being dragged.
        brushPreview = new BrushPreviewView(getContext());

        // modes: 1 = color, 2 = brush size, 3 = erase
        toolSelector = new EditorModeController();
        // The same listener instances that receive picker and seekbar events are registered as the
        // modes. Mode switching and event handling therefore share these objects and the fragment
        // fields they write.
        toolSelector.registerMode(1, colorPickListener);
        toolSelector.registerMode(2, brushSizeListener);
        toolSelector.registerMode(3, eraseSizeListener);
        // Selected after all three modes are registered and the defaults above are set, because
        // the modes' onStart methods read brushSize and the picker color.
        toolSelector.set(1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_editor_menu_draw;
    }

    // # Mode Listeners

    private class ColorModeListener extends EditorModeController.AbstractEditorMode implements ColorPickerView.ColorListener {

        /**
         * Picking a color means leaving erase mode, so the erase highlight is cleared and the
         * picker's alpha restored before the host is told. Nothing changes here while no callback
         * is set.
         */
        @Override
        public void onColorChanged(int color) {
            if (listener != null) {
                mEraseButton.setSelected(false); // erase mode off
                mColorPickerView.setAlpha(1f);
                listener.onColorChanged(color);
            }
        }

        /**
         * Shows only the picker panel and highlights only the color button. It then re-sends the
         * picker color and brushSize, so returning from erase mode replaces the transparent color
         * and erase size on the host.
         */
        @Override
        public void onStart() {
            mColorPickerView.setVisibility(View.VISIBLE);
            mBrushSizeView.setVisibility(View.INVISIBLE);
            mEraseSizeView.setVisibility(View.INVISIBLE);

            mColorButton.setSelected(true);
            mBrushButton.setSelected(false);
            mEraseButton.setSelected(false);

            if (listener != null) {
                int color = mColorPickerView.getColor();
                listener.onColorChanged(color);
                listener.onSizeChanged(brushSize);
            }
        }
    }

    /**
     * Seekbar listener and mode for the brush size. While the seekbar is dragged it feeds
     * brushSize to both the host and the preview popup.
     */
    private class BrushSizeListener extends EditorModeController.AbstractEditorMode implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, whether from the user or from code, recomputes the pixel size
            // and notifies the host at once.
            brushSize = progressToSize(progress);
            if (listener != null) {
                listener.onSizeChanged(brushSize);
            }
            // The text comes from the seekbar's label filter, so it reads progress + 2 (the dp
            // value), not the pixel size.
            mBrushSizeValue.setText(mBrushSizeSeekbar.getLabel());

            brushPreview.setSize(brushSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The pressed text color lasts only for the touch; onStopTrackingTouch restores the
            // released color.
            mBrushSizeValue.setTextColor(getContext().getResources().getColor(R.color.seekbar_pressed_color));
            brushPreview.show();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mBrushSizeValue.setTextColor(getContext().getResources().getColor(R.color.seekbar_released_color));
            brushPreview.hide();
        }

        @Override
        public void onStart() {
            mColorPickerView.setVisibility(View.INVISIBLE);
            mBrushSizeView.setVisibility(View.VISIBLE);
            mEraseSizeView.setVisibility(View.INVISIBLE);

            mColorButton.setSelected(false);
            mBrushButton.setSelected(true);
            mEraseButton.setSelected(false);

            // The preview takes the current picker color, so the dragged circle matches the stroke
            // that will be drawn.
            brushPreview.setColor(mColorPickerView.getColor());
            brushPreview.setSize(brushSize);
            mBrushSizeValue.setText(mBrushSizeSeekbar.getLabel()); // update current value.

            if (listener != null) {
                listener.onColorChanged(mColorPickerView.getColor());
                listener.onSizeChanged(brushSize);
            }
        }
    }

    /**
     * Works like BrushSizeListener but for the eraser: it writes eraseSize and leaves brushSize
     * untouched.
     */
    private class EraseSizeListener extends EditorModeController.AbstractEditorMode implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progressToSize reads the brush seekbar's max, which matches this seekbar's max of
            // 73.
            eraseSize = progressToSize(progress);
            if (listener != null) {
                listener.onSizeChanged(eraseSize);
            }
            mEraseSizeValue.setText(mEraseSizeSeekbar.getLabel());

            brushPreview.setSize(eraseSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mEraseSizeValue.setTextColor(getContext().getResources().getColor(R.color.seekbar_pressed_color));
            brushPreview.show();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mEraseSizeValue.setTextColor(getContext().getResources().getColor(R.color.seekbar_released_color));
            brushPreview.hide();
        }

        @Override
        public void onStart() {
            mColorPickerView.setVisibility(View.INVISIBLE);
            mBrushSizeView.setVisibility(View.INVISIBLE);
            mEraseSizeView.setVisibility(View.VISIBLE);

            mColorButton.setSelected(false);
            mBrushButton.setSelected(false);
            mEraseButton.setSelected(true);

            // The preview is drawn white for erase, and onDraw then switches its rim to light grey
            // so the circle stays visible.
            brushPreview.setColor(Color.WHITE); // ERASE mode
            brushPreview.setSize(eraseSize);
            mEraseSizeValue.setText(mEraseSizeSeekbar.getLabel()); // update current value.

            if (listener != null) {
                // Transparent is how erase is expressed through MenuCallback. A later color pick
                // or a start of another mode sends a real color again.
                listener.onColorChanged(Color.TRANSPARENT); // TRANSPARENT as ERASE
                listener.onSizeChanged(eraseSize);
            }
        }
    }

    /**
     * Implemented by the host. Sizes are in pixels and color is an ARGB int, with transparent
     * meaning erase.
     */
    public interface MenuCallback {
        void onColorChanged(int color);
        void onSizeChanged(int size);
        void onUndoRequested();
    }

    /**
     * Circle preview hosted in its own popup. The shown flag records whether the popup should stay
     * open, so a show arriving during the hide delay keeps it visible.
     */
    private static class BrushPreviewView extends View {

        private Paint paint;
        private int size;
        private int color;
        private boolean shown;

        private PopupWindow popup;

        public BrushPreviewView(Context context) {
            super(context);

            paint = new Paint();
            paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
            paint.setAntiAlias(true);

            // The popup is 80 dp square, just larger than the biggest preview: a 75 dp brush plus
            // a 2 dp rim on each side is about 79 dp.
            int size = DisplayUtils.dpToPx(getContext(), 80);
            popup = new PopupWindow(this, size, size);
            popup.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        }

        public void hide() {
            if (!shown) {
                return;
            }
            shown = false;

            // Dismissal waits 150 ms and rechecks shown, so a show call within that window cancels
            // it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!shown) {
                        popup.dismiss();
                    }
                }
            }, 150);
        }

        /**
         * Draws a filled rim circle first and the color circle on top, so the rim appears as a 2
         * dp ring around the brush-sized disc.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;

            int radius = size / 2;
            int strokeWidth = DisplayUtils.dpToPx(getContext(), 2);

            // The rim is light grey behind a white brush and white otherwise, so the disc is
            // distinguishable either way.
            paint.setColor(color == Color.WHITE ? Color.parseColor("#DBDBDB") : Color.WHITE);
            canvas.drawCircle(cx, cy, radius + strokeWidth, paint);

            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
        }

        public void setColor(int color) {
            this.color = color;

            invalidate();
        }

        public void setSize(int size) {
            this.size = size;

            invalidate();
        }

        public void show() {
            // Placed at the window center and shifted up by 35 dp.
            popup.showAtLocation(this, Gravity.CENTER, 0, -DisplayUtils.dpToPx(getContext(), 35));
            // Set after showing, so hide's delayed check sees the popup as wanted.
            shown = true;

            invalidate();
        }
    }
}
