/*
 * Shows one color chip whose color comes from a string attribute, and tints its drawable with that
 * color on every draw. Selecting the chip swaps its image to a selected drawable. Unselecting
 * restores the default image, or a separate black image for the #1c1c1c color. Callers read the
 * chip's color string through getSelectedColor.
 */
package com.peldatia.bandpix.features.collage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldatia.bandpix.AppResources;
import com.peldatia.bandpix.R;

public class ColorPaletteView extends ImageView {

    String colorHex;

    public ColorPaletteView(Context context) {
        super(context);
        init();
    }

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the first attribute of the ColorPaletteView styleable as the color string. It must
        // be a form that Color.parseColor accepts, such as #RRGGBB, because onDraw parses it.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ColorPaletteView);
        colorHex = a.getString(0);
        a.recycle();
        if(colorHex.equals("#1c1c1c")) {
            setImageResource(R.drawable.img_colorchip_black);
        }
        setClickable(true);
        init();
    }

    public ColorPaletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {

    }

    public String getSelectedColor() {
        return colorHex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mutate gives this view its own drawable state, so tinting one chip does not tint other
        // chips loaded from the same resource. SRC_IN keeps the image's alpha and replaces its
        // color.
        getDrawable().mutate().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setSelected(boolean selected) {

        if (selected) {
            setImageResource(R.drawable.img_colorchip_seleted);
            getDrawable().mutate().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        } else {
            if(colorHex.equals("#1c1c1c")) {
                setImageResource(R.drawable.img_colorchip_black);
                // Clears the filter on the newly set drawable; onDraw applies the tint again
                // whenever it runs.
                getDrawable().setColorFilter(null);
            } else {
                setImageResource(R.drawable.img_colorchip_default);
            }
        }
    }
}
