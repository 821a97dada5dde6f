/*
 * Static helpers that write dependencies into a ShareActivity's fields: the AppPreferences
 * instance goes into its sessionManager field and the BandOpenApi client into bandOpenApi.
 */
package com.peldatia.bandpix.features.share;

import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;

public final class ShareActivityMembersInjector {
  public static void injectDataStore(ShareActivity instance, AppPreferences dataStore) {
    instance.sessionManager = dataStore;
  }

  public static void injectBandOpenApi(ShareActivity instance, BandOpenApi bandOpenApi) {
    instance.bandOpenApi = bandOpenApi;
  }
}
