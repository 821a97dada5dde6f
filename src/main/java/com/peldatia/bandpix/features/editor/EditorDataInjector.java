package com.peldatia.bandpix.features.editor;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class EditorDataInjector {
    /**
     * Stores the given preferences object straight into the activity's mediaStore field, with no
     * check.
     */
    public static void setEditData(final EditorActivity editorActivity, final AppPreferences mediaStore) {
        editorActivity.mediaStore = mediaStore;
    }
}
