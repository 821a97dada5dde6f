/*
 * Single-line text view that draws its text with a suffix taken from a styled attribute and keeps
 * that suffix visible. When text and suffix together are wider than the view, only the text is cut
 * with an ellipsis so the suffix still fits. Both pieces are drawn manually, each vertically
 * centered by its own measured bounds.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.peldatia.bandpix.AppResources;

public class PostfixTextView extends AppCompatTextView {
    private String postfix = "";
    private Rect textBounds = new Rect();

    public PostfixTextView(Context context) {
        super(context);
    }

    public PostfixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.PostfixTextView);
        String value = ta.getString(0);
        // A space is added ahead of the attribute value; with no attribute the postfix stays empty
        // and adds no width.
        postfix = value != null ? " " + value : "";
        ta.recycle();
    }

    public PostfixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.PostfixTextView);
        String value = ta.getString(0);
        postfix = value != null ? " " + value : "";
        ta.recycle();
    }

    @Override protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        TextPaint p = new TextPaint();
        p.setAntiAlias(true);
        p.setTextSize(getTextSize());
        p.setColor(getCurrentTextColor());
        float measureWidth = p.measureText(text, 0, text.length());
        float postfixWidth = p.measureText(postfix);

        // With a view 200 wide, text 180 and postfix 40, the total 220 is too wide, so the text is
        // cut to fit 160 and the postfix is drawn starting at the cut text's measured width.
        if (measureWidth + postfixWidth > getWidth()) {
            float ellipsizeWidth = getWidth() - postfixWidth;
            CharSequence ellipsizeText = TextUtils.ellipsize(text, p, ellipsizeWidth, TextUtils.TruncateAt.END);

            text = ellipsizeText;
            measureWidth = p.measureText(ellipsizeText, 0, ellipsizeText.length());
        }
        p.getTextBounds(text.toString(), 0, text.length(), textBounds);
        // Baseline is the view's middle minus the bounds' center; with height 40 and glyph bounds
        // from -20 to 0, centerY is -10 and the baseline lands at 30.
        canvas.drawText(text, 0, text.length(), 0, getHeight() / 2 - textBounds.centerY(), p);
        // The postfix is centered by its own bounds, so its baseline can differ slightly from the
        // text's when their glyphs differ in height.
        p.getTextBounds(postfix, 0, postfix.length(), textBounds);
        canvas.drawText(postfix, measureWidth, getHeight() / 2 - textBounds.centerY(), p);
    }
}
