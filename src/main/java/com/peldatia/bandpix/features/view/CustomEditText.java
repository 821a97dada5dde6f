/*
 * An AppCompatEditText that limits how far its text may grow in lines, and that rejects a space
 * typed into centered text when it would make a line too wide, by rolling back to the last
 * accepted text. Every text change resets the line spacing and requests layout. onMeasure then
 * calls checkLineCount, which either restores lastText or records the current text and line count
 * as the new accepted state. A TextWatcher records whether the latest edit inserted a single
 * space. It also installs a CursorDrawable through reflection on TextView's editor; its height
 * follows the font's ascent and descent, and it is centered in the line.
 */
package com.peldatia.bandpix.features.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.util.LogUtil;

import java.lang.reflect.Field;

public class CustomEditText extends AppCompatEditText {
    /**
     * Lets init return early once it has run for this instance.
     */
    private boolean initialized = false;
    private CursorDrawable cursorDrawable;
    /**
     * Extra spacing taken from init or from the last setLineSpacing call; resetLineSpacing applies
     * it again.
     */
    private float lineSpacingAdd;
    private float lineSpacingMult;
    /**
     * lastLineCount and lastText hold the last accepted state, which restoreLastText returns to
     * when a change is rejected.
     */
    private int lastLineCount = 0;
    private CharSequence lastText = "";
    private boolean spaceTyped = false;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Passing through zero makes the second call differ from the current value whenever
     * lineSpacingAdd is nonzero. The multiplier is always 1.0 here.
     */
    private void resetLineSpacing() {
        super.setLineSpacing(0, 1.0f);
        super.setLineSpacing(lineSpacingAdd, 1.0f);
    }

    private void restoreLastText() {
        // The selection moves back one character, because the rejected edit is treated as one
        // inserted character, and it is clamped to 0..lastText.length(). For example, with
        // lastText "abc" and the cursor at 4 after a keystroke, the cursor lands at 3.
        int start = Math.max(0, Math.min(getSelectionStart() - 1, lastText.length()));
        int end = Math.max(0, Math.min(getSelectionEnd() - 1, lastText.length()));
        // setText fires onTextChanged again, which resets spacing and requests another layout and
        // measure.
        setText(lastText);
        setSelection(start, end);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super has measured, so getLineCount and getLayout reflect the current text.
        checkLineCount();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resetLineSpacing();
        requestLayout();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stores the values for resetLineSpacing and creates a fresh CursorDrawable on each call.
        this.lineSpacingAdd = add;
        this.lineSpacingMult = mult;
        cursorDrawable = new CursorDrawable();
        setTextCursorDrawable(cursorDrawable);
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setTextCursorDrawable(Drawable textCursorDrawable) {
        try {
            // Reads TextView's private mEditor and replaces its mCursorDrawable array with two
            // references to the given drawable. Any failure, such as a missing field, is only
            // logged at info level.
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            Object editorObject = editor.get(this);
            Field cursor = editorObject.getClass().getDeclaredField("mCursorDrawable");
            cursor.setAccessible(true);
            cursor.set(editorObject, new Drawable[]{ textCursorDrawable, textCursorDrawable });
        } catch (Throwable t) {
            LogUtil.logInfo(t, "CustomEditText", "setTextCursorDrawable fail.");
        }
    }

    protected void checkLineCount() {
        int lines = getLineCount();
        int maxLines = getMaxLines();
        // Width available for text inside the padding; it is 0 before layout or when the padding
        // exceeds the width.
        int pixelWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        boolean reset = false;

        Layout layout = getLayout();
        // The width check runs only right after a single space is typed into text with gravity
        // exactly CENTER that has a laid-out width.
        if (spaceTyped && pixelWidth > 0 && getGravity() == Gravity.CENTER && layout != null) {
            int width = 0;
            // Finds the widest line; if it is wider than pixelWidth, the space is rejected.
            for (int i = 0, linesWithNewLinesIncluded = lines; i < linesWithNewLinesIncluded; ++i)
                width = (int) Math.max(width, layout.getLineWidth(i));

            // Text will wrap around early on.
            if (width > pixelWidth) {
                reset = true;
            }
        }

        // Otherwise a change is rejected only if it adds lines past maxLines while the accepted
        // state was already at or above maxLines. For example, with maxLines 3, going from
        // lastLineCount 3 to 4 lines is rolled back, but going from 2 to 4 is accepted.
        if (reset || lines > lastLineCount && lines > maxLines && lastLineCount >= maxLines) {
            restoreLastText();
        } else {
            // The accepted state becomes what restoreLastText will return to.
            lastLineCount = lines;
            lastText = getText().toString();
        }
    }

    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        lineSpacingAdd = getLineSpacingExtra();
        lineSpacingMult = getLineSpacingMultiplier();

        // A multiplier of 0 is replaced with 1.0.
        if (lineSpacingMult == 0) {
            lineSpacingMult = 1.0f;
        }

        // Custom cursor whose height follows the font metrics instead of the line height.
        cursorDrawable = new CursorDrawable();
        setTextCursorDrawable(cursorDrawable);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True only for an edit that inserts exactly one space and replaces nothing; any
                // other edit clears it.
                if (before == 0 && count == 1 && s.charAt(start) == ' ') {
                    spaceTyped = true;
                } else {
                    spaceTyped = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public class CursorDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            int count = canvas.save();

            Rect dirty = new Rect(getBounds());

            // Offset drawing location according to line
            int selectionStart = getSelectionStart();
            // Uses the line that holds the selection start.
            int line = getLayout().getLineForOffset(selectionStart);

            Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
            int height = fm.descent - fm.ascent;
            int lineHeight = getLineHeight();

            // Centers the draw with the text on the line.
            int centerOffset = (lineHeight - height) / 2;
            dirty.top = line * lineHeight + centerOffset;
            dirty.bottom = dirty.top + height;

            // REPLACE sets the clip to this rectangle instead of intersecting it with the current
            // clip.
            canvas.clipRect(dirty, Region.Op.REPLACE);

            // Fill the cursor rectangle with the text paint
            Paint p = getPaint();
            // Drawing with the text paint makes the cursor share the text color.
            canvas.drawRect(dirty, p);

            canvas.restoreToCount(count);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getIntrinsicWidth() {
            // The cursor is 2dp wide, converted to pixels with the application context's display
            // metrics.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, BandPixApplication.getContext().getResources().getDisplayMetrics());
        }

        public int getIntrinsicHeight() {
            return super.getIntrinsicHeight();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }
}
