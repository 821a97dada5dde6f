/*
 * Wraps one ObservableBoolean, seeded by the constructor, in a public field named overlayHidden.
 */
package com.peldatia.bandpix.features.editor.view;

import androidx.databinding.ObservableBoolean;

public class ObservableBooleanHolder {
    public ObservableBoolean overlayHidden;

    public ObservableBooleanHolder(boolean initialValue) {
        overlayHidden = new ObservableBoolean(initialValue);
    }
}
