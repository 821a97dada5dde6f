/*
 * Static helpers for TextViews: a whitespace-only test, splitting laid-out text into its display
 * lines, and building an unattached TextView with the same text and basic styling.
 */
package com.peldatia.bandpix.features.editor.util;

import android.text.Layout;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * Null, zero length, and text made only of whitespace, such as " \t\n", all count as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isWhitespace(str.charAt(i)))
                    return false;
            }
            return true;
        }
    }

    public static String[] getLines(TextView textView) {
        // getLayout returns null until the view has been laid out, so call this only after layout.
        Layout l = textView.getLayout();
        String text = textView.getText().toString();
        String[] lines = new String[l.getLineCount()];
        for (int i = 0; i < l.getLineCount(); i++) {
            // Each line's newline is removed, so "ab\ncd" wrapped as two lines gives "ab" and
            // "cd".
            String str = text.substring(l.getLineStart(i), l.getLineEnd(i)).replaceAll("\n", "");
            lines[i] = str;
        }

        return lines;
    }

    public static TextView copyTextView(TextView textView) {
        TextView dummyView = new TextView(textView.getContext());
        // The text is copied as a plain String, so spans are dropped.
        dummyView.setText(textView.getText().toString());
        // Pixel units avoid rescaling the already-converted size.
        dummyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        dummyView.setTextColor(textView.getTextColors());
        dummyView.setGravity(textView.getGravity());
        dummyView.setTypeface(textView.getTypeface());
        dummyView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        return dummyView;
    }
}
