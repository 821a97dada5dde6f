/*
 * Static helper that stores an AppPreferences instance in a ShareFragment's sessionManager field.
 */
package com.peldatia.bandpix.features.share;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class ShareFragmentMembersInjector {
  public static void injectDataStore(ShareFragment instance, AppPreferences dataStore) {
    instance.sessionManager = dataStore;
  }
}
