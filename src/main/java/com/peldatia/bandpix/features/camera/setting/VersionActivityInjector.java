/*
 * Sets the package-private bandPixService field of a VersionActivity, so dependency injection can
 * fill it from outside the class.
 */
package com.peldatia.bandpix.features.camera.setting;

import com.peldatia.bandpix.data.remote.BandPixService;

public final class VersionActivityInjector {
    public static void injectBandPixService(VersionActivity target, BandPixService bandPixService) {
        target.bandPixService = bandPixService;
    }
}
