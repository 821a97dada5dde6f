/*
 * An ImageView that cycles through the levels of a LevelListDrawable source, from 0 up to maxIndex
 * and back to 0. The highest level is found once at construction by probing levels until one has
 * no drawable.
 */
package com.peldatia.bandpix.features.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ToggleImageView extends ImageView {
    private int index = 0;
    /**
     * Stays 10000 when the source isn't a LevelListDrawable, since probing is then skipped.
     */
    private int maxIndex = 10000;

    public ToggleImageView(Context context) {
        super(context);
        initLevels();
    }

    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLevels();
    }

    public ToggleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLevels();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToggleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLevels();
    }

    private void initLevels() {
        Drawable levels = getDrawable();
        if (!(levels instanceof LevelListDrawable)) return;

        LevelListDrawable level = (LevelListDrawable) levels;

        // Example: items for levels 0, 1 and 2 leave level 3 with no current drawable, so maxIndex
        // becomes 2 and next() yields 1, 2, 0.
        v: for (int j = 1; j < 10000; j++) {
            level.setLevel(j);
            Drawable src = level.getCurrent();
            if (src == null) {
                maxIndex = j - 1;
                break v;
            }
        }

        setImageLevel(0);
    }

    public int getIndex() {
        return index;
    }

    public int next() {
        int nextIndex = index + 1;
        // Wraps past maxIndex back to 0.
        if (nextIndex > maxIndex) nextIndex = 0;
        setIndex(nextIndex);
        return nextIndex;
    }

    public void setIndex(int index) {
        if (index == this.index) return;
        // Negative or too-large indexes are ignored silently, leaving the image and index
        // unchanged.
        if (index < 0) return;
        if (index > maxIndex) return;
        setImageLevel(index);
        this.index = index;
    }




}
