/*
 * Supplies the BandOpenApi client that BandPixRepository uses for band, album, photo and
 * disconnect requests, taken from AppModule.createBandOpenApi on each get. Nothing is cached here,
 * and a null from the module fails with a NullPointerException instead of reaching the repository.
 */
package com.peldatia.bandpix.di.module;

import com.peldatia.bandpix.data.remote.BandOpenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BandOpenApiFactory implements Factory<BandOpenApi> {
  private final AppModule appModule;

  public BandOpenApiFactory(AppModule appModule) {  
    this.appModule = appModule;
  }

  @Override
  public BandOpenApi get() {  
    return provideInstance(appModule);
  }

  public static BandOpenApi provideInstance(AppModule module) {
    return proxyProvideBandOpenApi(module);
  }

  public static BandOpenApiFactory create(AppModule appModule) {  
    return new BandOpenApiFactory(appModule);
  }

  /** Proxies {@link AppModule#createBandOpenApi()}. */
  public static BandOpenApi proxyProvideBandOpenApi(AppModule instance) {  
    return Preconditions.checkNotNull(instance.createBandOpenApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
