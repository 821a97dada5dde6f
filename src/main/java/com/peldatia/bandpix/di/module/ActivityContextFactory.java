/*
 * Supplies the Activity held by an ActivityModule as a Context for injection. Each get reads the
 * module's activity and throws a NullPointerException with the given message if it is null.
 */
package com.peldatia.bandpix.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityContextFactory implements Factory<Context> {
  private final ActivityModule activityModule;

  public ActivityContextFactory(ActivityModule activityModule) {
    this.activityModule = activityModule;
  }

  @Override
  public Context get() {  
    return provideInstance(activityModule);
  }

  public static Context provideInstance(ActivityModule module) {
    return proxyProvideContext(module);
  }

  /** Proxies {@link ActivityModule#getContext()}. */
  public static Context proxyProvideContext(ActivityModule instance) {  
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
