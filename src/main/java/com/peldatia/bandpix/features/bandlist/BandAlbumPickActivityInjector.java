/*
 * Writes the preferences session and band repository straight into a BandAlbumPickActivity's
 * package-visible fields, one field per method.
 */
package com.peldatia.bandpix.features.bandlist;

import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.preferences.AppPreferences;

public final class BandAlbumPickActivityInjector {
  public static void injectSession(BandAlbumPickActivity target, AppPreferences session) {
    target.session = session;
  }

  public static void injectRepository(BandAlbumPickActivity target, BandPixRepository repository) {
    target.bandRepository = repository;
  }
}
