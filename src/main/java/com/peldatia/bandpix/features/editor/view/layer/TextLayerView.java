/*
 * Image layer that renders a TextModel through a new TextDrawable, so setting a model also resizes
 * any attached layout handler.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.content.Context;

import com.peldatia.bandpix.features.editor.media.TextModel;
import com.peldatia.bandpix.features.editor.view.text.TextDrawable;

public class TextLayerView extends LayoutImageView {

    private TextModel textModel;

    public TextLayerView(Context context) {
        super(context);

        setDrawingCacheEnabled(false);
    }

    public TextModel getTextModel() {
        return textModel;
    }

    public void setTextModel(TextModel textModel) {
        if (textModel == null) {
            return;
        }

        // Only a different instance rebuilds the drawable; changes made to the current model and
        // set again are not redrawn.
        if (textModel == this.textModel) {
            return;
        }

        this.textModel = textModel;

        setImageDrawable(new TextDrawable(textModel));
    }

}
