/*
 * Holds a primary and a secondary TextView and has no behavior of its own.
 */
package com.peldatia.bandpix.features.editor.media;

import android.widget.TextView;

public class StickerLabels {
    public TextView primaryText;
    public TextView secondaryText;
}
