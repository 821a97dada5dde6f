/*
 * Supplies a BandPixService by calling AppModule.createBandPixService on each get; create is the
 * static way to build the factory from a module. This class does not cache the returned service,
 * and a null from the module is rejected with a NullPointerException that carries the given
 * message.
 */
package com.peldatia.bandpix.di.module;

import com.peldatia.bandpix.data.remote.BandPixService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BandPixServiceFactory implements Factory<BandPixService> {
  private final AppModule appModule;

  public BandPixServiceFactory(AppModule appModule) {  
    this.appModule = appModule;
  }

  @Override
  public BandPixService get() {  
    return provideInstance(appModule);
  }

  public static BandPixService provideInstance(AppModule module) {
    return proxyProvideBandPixService(module);
  }

  public static BandPixServiceFactory create(AppModule appModule) {  
    return new BandPixServiceFactory(appModule);
  }

  /** Proxies {@link AppModule#createBandPixService()}. */
  public static BandPixService proxyProvideBandPixService(AppModule instance) {  
    return Preconditions.checkNotNull(instance.createBandPixService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
