/*
 * Writes the preferences session into a BandUploadActivity's package-visible field.
 */
package com.peldatia.bandpix.features.bandlist;

import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class BandUploadActivityInjector {
  public static void injectSession(BandUploadActivity target, AppPreferences session) {
    target.loginSession = session;
  }
}
