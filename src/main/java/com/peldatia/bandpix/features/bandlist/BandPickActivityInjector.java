/*
 * Writes the band repository into a BandPickActivity's package-visible field.
 */
package com.peldatia.bandpix.features.bandlist;

import com.peldatia.bandpix.data.BandPixRepository;

public final class BandPickActivityInjector {
  public static void injectRepository(BandPickActivity target, BandPixRepository repository) {
    target.bandRepository = repository;
  }
}
