package com.peldatia.bandpix;

import com.peldatia.bandpix.data.model.Phase;

public final class AppConfig {
    /**
     * Fixed at RELEASE, so the DEV-only branch in BandPixApplication.onCreate never runs.
     */
    public static final Phase phase = Phase.RELEASE;
}
