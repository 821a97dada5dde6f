package com.peldatia.bandpix.features.editor;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class EditorDataInjector {
    /**
     * Stores the given preferences object straight into the activity's preferences field, with no
     * check.
     */
    public static void injectPreferences(final EditorActivity editorActivity, final AppPreferences preferences) {
        editorActivity.preferences = preferences;
    }
}
