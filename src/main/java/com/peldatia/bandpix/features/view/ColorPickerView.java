package com.peldatia.bandpix.features.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.util.LogUtil;
import com.peldatia.bandpix.R;

/**
 * Horizontal strip of ColorChipViews. Chips are found and registered during onMeasure and keyed by
 * their own color, so the selection follows the color value rather than the chip's position.
 */
public class ColorPickerView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Key is the chip's color. Two chips with the same color share one key, and the one later in
     * the layout wins.
     */
    private SparseArray<ColorChipView> chips = new SparseArray<>();

    /** Callback interface for receiving color_picker selection events. */
    public interface ColorListener {
        /**
         * Callback for when the user changes the color.
         * @param color New color.
         */
        void onColorChanged(int color);
    }

    /** Listener that's notified when the user changes the color_picker. */
    private ColorListener colorListener;

    /** Contains the color_picker chips. */
    @BindView(R.id.colorpicker_linear_layout)
    LinearLayout mLayout;

    /** Currently selected chip. */
    private ColorChipView selectedChip;

    /** Current color. */
    private int color = Color.WHITE;

    /** Determines if transparency should be included in selections. */
    private boolean hasTransparency = false;

    /** Determines if chips should be displayed as filled or openly outlined. */
    private Paint.Style style = Paint.Style.FILL;

    /**
     * Create a new ColorPicker.
     * @param context The Context.
     */
    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    /**
     * Create a new ColorPicker.
     * @param context The Context.
     * @param attrs XML attributes.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Create a new ColorPicker.
     * @param context The Context.
     * @param attrs XML attributes.
     * @param defStyleAttr Default style attributes.
     */
    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Create a new ColorPicker.
     * @param context The Context.
     * @param attrs XML attributes.
     * @param defStyleAttr Default style attributes.
     * @param defStyleRes Final style attributes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflate view and bind child views.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_color_picker, this);

        ButterKnife.bind(this);

        // Chips never take focus themselves. Scrolling to the selection is done through
        // requestChildFocus in updateSelection.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Update the style of all chip views.
     */
    private void updateChipStyles(){
        View child;
        for (int i = 0; i < mLayout.getChildCount(); i++){
            child = mLayout.getChildAt(i);
            if (!(child instanceof ColorChipView)){
                continue;
            }
            ((ColorChipView)child).setStyle(style);
        }
    }

    /**
     * Show or hide the transparent chip depending on whether transparency is allowed.
     */
    private void updateTransparentChip() {
        // The chips map is empty until the first measure, so a call before then does nothing.
        // onMeasure calls this again.
        ColorChipView transparentChip = chips.get(Color.TRANSPARENT);
        if (transparentChip != null) {
            transparentChip.setVisibility(hasTransparency ? VISIBLE : GONE);
        }
    }

    /**
     * Select the chip matching the current color and deselect the previously selected one.
     */
    private void updateSelection() {
        // If no chip has the current color, the previously selected chip stays selected.
        ColorChipView c = chips.get(color);
        if (c != null) {
            if (selectedChip != null){
                selectedChip.setSelected(false);
            }
            selectedChip = c;
            selectedChip.setSelected(true);

            // Bring the selected chip into view.
            requestChildFocus(selectedChip, selectedChip);
        }
    }

    /**
     * Get color.
     * @return Color as integer.
     */
    public int getColor(){
        return color;
    }

    /**
     * Handle chip clicks.
     * @param view Clicked view.
     */
    @Override
    public void onClick(View view) {
        // indexOfValue compares by identity. The clicked chip's key is its color, which then goes
        // through setColor.
        setColor(chips.keyAt(chips.indexOfValue((ColorChipView) view)));
    }

    /**
     * Configure child views.
     * @param widthMeasureSpec Width.
     * @param heightMeasureSpec Height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure. It registers the chips, sets their click listeners and reads
        // their alternate colors before the chips themselves are measured.
        View child;
        ColorChipView chip;
        for (int i = 0; i < mLayout.getChildCount(); i++){
            child = mLayout.getChildAt(i);
            if (!(child instanceof ColorChipView)){
                continue;
            }
            chip = (ColorChipView)child;
            chip.setOnClickListener(this);

            int color =  chip.getColor();

            // The tag holds an alternate color string for Color.parseColor, for example "#FF0000".
            // If parsing fails, it is logged and the chip keeps its own color.
            Object altColor = chip.getTag();
            if (altColor != null){
                try {
                    chip.setDisplayColor(Color.parseColor(altColor.toString()));
                } catch (Exception e){
                    String exceptionMessage = "FAIL_TO_PARSE_ALT_COLOR_CODE:" + altColor.toString();
                    LogUtil.logError(e, getClass().getSimpleName(), exceptionMessage);
                }
            }

            chips.put(color, chip);
        }

        // These must run before super.onMeasure, because the chips build their images from style
        // and display color when they are measured.
        updateChipStyles();
        updateTransparentChip();
        updateSelection();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the color.
     * @param color New color to set.
     */
    public void setColor(int color){
        // Setting the same color is a no-op, so the listener fires only on a real change, whether
        // it comes from a click or from code.
        if (this.color == color){
            return;
        }
        this.color = color;
        updateSelection();
        if (colorListener != null) {
            // The listener sees the new selection already applied.
            colorListener.onColorChanged(color);
        }
    }

    /**
     * Set the color listener.
     * @param listener Listener that's notified when selections are made.
     */
    public void setColorPickListener(ColorListener listener){
        colorListener = listener;
    }

    /**
     * Allow transparency to count as a selectable color.
     * @param hasTransparency True if transparency should be available, false otherwise.
     */
    public void setHasTransparency(boolean hasTransparency){
        if (hasTransparency == this.hasTransparency){
            return;
        }
        this.hasTransparency = hasTransparency;
        updateTransparentChip();
    }

    /**
     * Set the style of selections. May be FILL or STROKE.
     * @param style Selection style.
     */
    public void setStyle(Paint.Style style){
        if (style == this.style){
            return;
        }
        this.style = style;
        updateChipStyles();
    }

}
