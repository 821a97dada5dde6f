/*
 * Supplies the Application held by an AppModule as the app-wide Context. get and provideInstance
 * both reach proxyProvideContext, which throws a NullPointerException with the given message when
 * the module returns null. create only wraps the module.
 */
package com.peldatia.bandpix.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextFactory implements Factory<Context> {
  private final AppModule appModule;

  public AppContextFactory(AppModule appModule) {  
    this.appModule = appModule;
  }

  @Override
  public Context get() {  
    return provideInstance(appModule);
  }

  public static Context provideInstance(AppModule module) {
    return proxyProvideContext(module);
  }

  public static AppContextFactory create(AppModule appModule) {  
    return new AppContextFactory(appModule);
  }

  /** Proxies {@link AppModule#getContext()}. */
  public static Context proxyProvideContext(AppModule instance) {  
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
