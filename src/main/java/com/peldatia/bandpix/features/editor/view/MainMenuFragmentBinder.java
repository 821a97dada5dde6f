package com.peldatia.bandpix.features.editor.view;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class MainMenuFragmentBinder {

    /**
     * Writes the preferences into the fragment's package-visible preferences field.
     */
    public static void bindMainMenuData(MainMenuFragment mainMenuFragment, AppPreferences preferences) {
        mainMenuFragment.preferences = preferences;
    }
}
