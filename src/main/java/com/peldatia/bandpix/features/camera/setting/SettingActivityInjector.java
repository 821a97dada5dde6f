/*
 * Assigns injected dependencies straight into the package-private fields of a SettingActivity,
 * with one static method per dependency.
 */
package com.peldatia.bandpix.features.camera.setting;

import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;

public final class SettingActivityInjector {
    public static void injectDataStore(SettingActivity target, AppPreferences dataStore) {
        target.dataStore = dataStore;
    }

    /**
     * The repository goes into the bandRepository field and the API into bandApi, so the method
     * names and field names do not match one to one.
     */
    public static void injectDataManager(SettingActivity target, BandPixRepository dataManager) {
        target.bandRepository = dataManager;
    }

    public static void injectBandOpenApi(SettingActivity target, BandOpenApi bandOpenApi) {
        target.bandApi = bandOpenApi;
    }
}
