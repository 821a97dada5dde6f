package com.peldatia.bandpix.features.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldatia.bandpix.R;

/**
 * Image view that shows a tinted chip. Its color comes only from a ColorDrawable passed to
 * setImageDrawable, and the shown image is rebuilt on every measure.
 */
public class ColorChipView extends ImageView {
    /** Color of the chip. May not be the displayed color. */
    private int color;

    /** Color that's actually displayed. Used to support alternative colors. */
    private int displayColor;

    /** Determines if chip should be displayed as filled or open. */
    private Paint.Style style = Paint.Style.FILL;

    /**
     * Creates a new ColorChipView.
     * @param context The Context.
     */
    public ColorChipView(Context context) {
        super(context);
    }

    /**
     * Creates a new ColorChipView.
     * @param context The Context.
     * @param attrs Attributes.
     */
    public ColorChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new ColorChipView.
     * @param context The Context.
     * @param attrs Attributes.
     * @param defStyleAttr Default style attributes.
     */
    public ColorChipView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a new ColorChipView.
     * @param context The Context.
     * @param attrs Attributes.
     * @param defStyleAttr Default style attributes.
     * @param defStyleRes Final style attributes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Get color.
     */
    public int getColor(){
        return color;
    }

    /**
     * Get color that's displayed.
     */
    public int getDisplayColor(){
        return displayColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d;
        // A transparent chip always uses the no-fill image without a tint, whatever the style.
        if (color == Color.TRANSPARENT){
            d = getResources().getDrawable(R.drawable.selector_ico_colorchip_nofill);
        } else {
            if (style == Paint.Style.STROKE){
                d = getResources().getDrawable(R.drawable.selector_ico_colorchip_stroke);
            } else {
                d = getResources().getDrawable(R.drawable.selector_ico_colorchip);
            }

            // SRC_IN tints with the display color, not the chip color, so an alternate color is
            // what the user sees.
            d = d.mutate();
            d.setColorFilter(new PorterDuffColorFilter(getDisplayColor(), PorterDuff.Mode.SRC_IN));
        }
        // Goes to super because this class's override would drop this non-ColorDrawable.
        super.setImageDrawable(d);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the displayed color to an alternate color. The actual color state of the chip is not
     * affected.
     *
     * @param color Displayed color.
     */
    public void setDisplayColor(int color){
        // Nothing here requests a new layout, so the change shows only when the chip is next
        // measured.
        displayColor = color;
    }

    /**
     * Set the color that the chip should represent. Drawables other than ColorDrawable are
     * ignored.
     *
     * @param drawable Drawable in a color chip.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null and all other drawable types are ignored and leave the color unchanged.
        if (!(drawable instanceof ColorDrawable)) {
            return;
        }

        int color = ((ColorDrawable)drawable).getColor();
        this.color = color;
        // This also resets the display color, so setDisplayColor has to be called after this, not
        // before.
        this.displayColor = color;
    }

    /**
     * Set the paint style. may use FIll or Stroke.
     * @param style The paint style.
     */
    public void setStyle(Paint.Style style){
        // Like setDisplayColor, this takes effect only at the chip's next measure.
        this.style = style;
    }
}
