/*
 * Declares the application-wide graph: injection of the application itself, plus getters that
 * ActivityComponentImpl calls on every screen injection to obtain the repository, preferences and
 * remote-service objects.
 */
package com.peldatia.bandpix.di.component;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.data.remote.BandPixService;

public interface AppComponent {

    // for application
    void inject(BandPixApplication application);

    // Expose the repositories to sub-graphs.
    BandPixRepository getDataRepository();

    AppPreferences getLocalDataSource();

    BandPixService getBandPixService();

    BandOpenApi getBandOpenApi();
}
