/*
 * Assigns LauncherActivity's package-private session field from outside the activity.
 */
package com.peldatia.bandpix.features;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class LauncherInjector {

    public static void injectSession(LauncherActivity activity, AppPreferences session) {
        activity.session = session;
    }

}
