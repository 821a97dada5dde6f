/*
 * Hands the given preferences to the activity by writing its appPreferences field directly.
 */
package com.peldatia.bandpix.features.mediaview;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class MediaSourceBinder {
    public static void bindMediaSource(MediaBrowserActivity activity, AppPreferences appPreferences) {
        activity.appPreferences = appPreferences;
    }
}
