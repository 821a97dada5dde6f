/*
 * Supplies the AuthApi that BandPixRepository uses for token exchange and refresh, obtained from
 * AppModule.createAuthApi on every get. A null result from the module becomes a
 * NullPointerException with the given message instead of being injected.
 */
package com.peldatia.bandpix.di.module;

import com.peldatia.bandpix.data.remote.AuthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthApiFactory implements Factory<AuthApi> {
  private final AppModule appModule;

  public AuthApiFactory(AppModule appModule) {  
    this.appModule = appModule;
  }

  @Override
  public AuthApi get() {  
    return provideInstance(appModule);
  }

  public static AuthApi provideInstance(AppModule module) {
    return proxyProvideAuthApi(module);
  }

  public static AuthApiFactory create(AppModule appModule) {  
    return new AuthApiFactory(appModule);
  }

  /** Proxies {@link AppModule#createAuthApi()}. */
  public static AuthApi proxyProvideAuthApi(AppModule instance) {  
    return Preconditions.checkNotNull(instance.createAuthApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
