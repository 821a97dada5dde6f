/*
 * Image view that stretches its drawable to its own bounds and, when a ResizableLayout is
 * attached, resizes that layout so each newly set drawable keeps its aspect ratio.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.peldatia.bandpix.features.editor.menu.transform.LayoutHandlerAware;
import com.peldatia.bandpix.features.editor.menu.transform.ResizableLayout;

public class LayoutImageView extends AppCompatImageView implements LayoutHandlerAware {

    private ResizableLayout layoutHandler;

    public LayoutImageView(Context context) {
        super(context);

        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // A null drawable or a missing handler leaves the layout size unchanged.
        if (drawable == null) {
            return;
        }

        if (layoutHandler == null) {
            return;
        }

        // The scale fits the old drawable to the handler when there is one: a 300x100 handler with
        // an old 150x50 drawable gives scale 2, so a new 200x50 drawable becomes 400x100. With no
        // old drawable, a 200x50 one gets min(1.5, 2) and becomes 300x75.
        float scale;
        if (oldDrawable == null)
            scale = Math.min((float)layoutHandler.getWidth() / drawable.getIntrinsicWidth(), (float)layoutHandler.getHeight() / drawable.getIntrinsicHeight());
        else
            scale = Math.min((float)layoutHandler.getWidth() / oldDrawable.getIntrinsicWidth(), (float)layoutHandler.getHeight() / oldDrawable.getIntrinsicHeight());

        int w = (int)(scale * drawable.getIntrinsicWidth());
        int h = (int)(scale * drawable.getIntrinsicHeight());
        layoutHandler.setSize(w, h);
        layoutHandler.applyLayout();
    }

    @Override
    public void setLayoutHandler(ResizableLayout layoutHandler) {
        this.layoutHandler = layoutHandler;
    }
}
