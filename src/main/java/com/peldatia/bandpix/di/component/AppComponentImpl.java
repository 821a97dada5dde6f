/*
 * Builds the application-wide object graph from one AppModule. Each shared object comes from a
 * factory wrapped in DoubleCheck.provider, so it is created on first request and the same instance
 * is returned on every later get from any thread. The getters and application injection only read
 * these providers. The repository provider is built from the auth, open-API, preferences and bus
 * providers themselves, so it receives the same memoized providers the getters use. A Builder must
 * supply the AppModule before build().
 */
package com.peldatia.bandpix.di.component;

import com.peldatia.bandpix.AppInjector;
import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.BandPixRepositoryFactory;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.preferences.AppPreferencesFactory;
import com.peldatia.bandpix.data.remote.AuthApi;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.data.remote.BandPixService;
import com.peldatia.bandpix.di.module.AppContextFactory;
import com.peldatia.bandpix.di.module.AppModule;
import com.peldatia.bandpix.di.module.AuthApiFactory;
import com.peldatia.bandpix.di.module.BandOpenApiFactory;
import com.peldatia.bandpix.di.module.BandPixServiceFactory;
import com.peldatia.util.RxBus;
import com.peldatia.util.RxBusProvider;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class AppComponentImpl implements AppComponent {
  private Provider<AuthApi> authApiProvider;

  private Provider<BandOpenApi> bandOpenApiProvider;

  private AppContextFactory contextFactory;

  private Provider<AppPreferences> localDataSourceProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<BandPixRepository> dataRepositoryProvider;

  private Provider<BandPixService> bandPixServiceProvider;

  private AppModule appModule;

  /**
   * Private, so it runs only from Builder.build, after the AppModule has been checked for null.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. authApiProvider, bandOpenApiProvider, localDataSourceProvider and
   * rxBusProvider must be set before dataRepositoryProvider, which is created from them.
   */
  private void initialize(final Builder builder) {
    this.appModule = builder.appModule;

    // DoubleCheck.provider memoizes the factory, so the AuthApi is created at most once, on the
    // first get, rather than here.
    this.authApiProvider = DoubleCheck.provider(AuthApiFactory.create(builder.appModule));

    this.bandOpenApiProvider = DoubleCheck.provider(BandOpenApiFactory.create(builder.appModule));

    // Kept as a plain factory, not wrapped in DoubleCheck.provider, and used only to build
    // localDataSourceProvider.
    this.contextFactory = AppContextFactory.create(builder.appModule);

    this.localDataSourceProvider = DoubleCheck.provider(AppPreferencesFactory.create(contextFactory)
    );

    // The RxBus provider is wrapped the same way, so the bus given to the application and the one
    // passed to the repository factory come from one memoized provider.
    this.rxBusProvider = DoubleCheck.provider(RxBusProvider.getInstance());

    this.dataRepositoryProvider = DoubleCheck.provider(BandPixRepositoryFactory.create(authApiProvider, bandOpenApiProvider, localDataSourceProvider, rxBusProvider)
    );

    // BandPixService does not depend on the other providers, so its position after the repository
    // does not matter.
    this.bandPixServiceProvider = DoubleCheck.provider(BandPixServiceFactory.create(builder.appModule)
    );
  }

  @Override
  public void inject(BandPixApplication application) {
    injectApplication(application);
  }

  @Override
  public BandPixRepository getDataRepository() {
    // Creates the repository on the first call and returns that same instance on every later call.
    return dataRepositoryProvider.get();
  }

  @Override
  public AppPreferences getLocalDataSource() {
    return localDataSourceProvider.get();
  }

  @Override
  public BandPixService getBandPixService() {
    return bandPixServiceProvider.get();
  }

  @Override
  public BandOpenApi getBandOpenApi() {
    return bandOpenApiProvider.get();
  }

  /**
   * The first call to this method creates the bus if nothing has requested it yet.
   */
  private BandPixApplication injectApplication(BandPixApplication instance) {
    // The application receives the RxBus from rxBusProvider.
    AppInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Calling build() without appModule(...) throws IllegalStateException naming AppModule;
     * passing null to appModule(...) already throws NullPointerException at that call.
     */
    public AppComponent build() {
      if(appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }
  }
}
