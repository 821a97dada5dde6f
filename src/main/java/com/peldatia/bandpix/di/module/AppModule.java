/*
 * Holds the Application and hands out the network clients. Each create method delegates to that
 * client's static Creator and adds no caching here, so sharing depends on the Creator and on how
 * the factories calling it are scoped.
 */
package com.peldatia.bandpix.di.module;

import android.app.Application;
import android.content.Context;

import com.peldatia.bandpix.data.remote.AuthApi;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.data.remote.BandPixService;

public class AppModule {

    /**
     * Protected so that subclasses can reach the Application.
     */
    protected final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Context getContext() {
        return application;
    }

    BandPixService createBandPixService() {
        return BandPixService.Creator.newBandPixService();
    }

    AuthApi createAuthApi() {
        return AuthApi.Creator.newAuthApi();
    }

    BandOpenApi createBandOpenApi() {
        return BandOpenApi.Creator.newBandOpenApi();
    }
}
