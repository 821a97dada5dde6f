/*
 * Builds a BandPixRepository from four providers. Each get goes through createRepository to
 * newInstance, which takes one value from every provider and constructs a new repository. The
 * factory itself caches nothing, so whether the API clients, preferences and bus are shared
 * depends on what those providers return. create is the static entry point; it stores the
 * providers without resolving them.
 */
package com.peldatia.bandpix.data;

import com.peldatia.util.RxBus;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.AuthApi;
import com.peldatia.bandpix.data.remote.BandOpenApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BandPixRepositoryFactory implements Factory<BandPixRepository> {
  private final Provider<AuthApi> authApiProvider;
  private final Provider<BandOpenApi> bandOpenApiProvider;
  /**
   * Feeds the AppPreferences argument of the repository constructor.
   */
  private final Provider<AppPreferences> tokenStoreProvider;
  private final Provider<RxBus> errorBusProvider;

  public BandPixRepositoryFactory(
      Provider<AuthApi> authApiProvider,
      Provider<BandOpenApi> bandOpenApiProvider,
      Provider<AppPreferences> tokenStoreProvider,
      Provider<RxBus> errorBusProvider) {  
    this.authApiProvider = authApiProvider;
    this.bandOpenApiProvider = bandOpenApiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.errorBusProvider = errorBusProvider;
  }

  @Override
  public BandPixRepository get() {  
    return createRepository();
  }

  public BandPixRepository createRepository() {  
    return newInstance(
        authApiProvider, bandOpenApiProvider, tokenStoreProvider, errorBusProvider);
  }

  public static BandPixRepository newInstance(
      Provider<AuthApi> authApiProvider,
      Provider<BandOpenApi> bandOpenApiProvider,
      Provider<AppPreferences> tokenStoreProvider,
      Provider<RxBus> errorBusProvider) {
    // The providers are resolved in constructor-argument order on every call.
    return new BandPixRepository(
        authApiProvider.get(),
        bandOpenApiProvider.get(),
        tokenStoreProvider.get(),
        errorBusProvider.get());
  }

  public static BandPixRepositoryFactory create(
      Provider<AuthApi> authApiProvider,
      Provider<BandOpenApi> bandOpenApiProvider,
      Provider<AppPreferences> tokenStoreProvider,
      Provider<RxBus> errorBusProvider) {  
    return new BandPixRepositoryFactory(
        authApiProvider, bandOpenApiProvider, tokenStoreProvider, errorBusProvider);
  }
}
