/*
 * Dagger factory that builds AppPreferences from a provided Context. get and getAppPreferences
 * both go through providePreferences, which asks the provider for a Context and builds a new
 * AppPreferences on each call. Those instances still share the same fixed preferences file.
 */
package com.peldatia.bandpix.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

@SuppressWarnings("all")
public final class AppPreferencesFactory implements Factory<AppPreferences> {
    private final Provider<Context> contextProvider;

    public AppPreferencesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AppPreferences get() {
        return getAppPreferences();
    }

    public AppPreferences getAppPreferences() {
        return providePreferences(contextProvider);
    }
    /**
     * Calls contextProvider.get each time, so the Context comes from the provider at the moment of
     * the call.
     */
    public static AppPreferences providePreferences(Provider<Context> contextProvider) {
        return new AppPreferences(contextProvider.get());
    }
    public static AppPreferencesFactory create(Provider<Context> contextProvider) {
        return new AppPreferencesFactory(contextProvider);
    }

}
