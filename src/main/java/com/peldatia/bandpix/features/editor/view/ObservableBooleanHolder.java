package com.peldatia.bandpix.features.editor.view;

import androidx.databinding.ObservableBoolean;

/**
 * Observers of the ObservableBoolean are notified whenever it is set.
 */
public class ObservableBooleanHolder {
    public ObservableBoolean observable;

    public ObservableBooleanHolder(boolean initialValue) {
        observable = new ObservableBoolean(initialValue);
    }
}
