package com.peldatia.bandpix;

import com.peldatia.util.RxBus;

public final class AppInjector {
    /**
     * Sets the bus that BandPixApplication.onCreate subscribes to for auth errors.
     */
    public static void setDataComponent(BandPixApplication application, RxBus rxBus) {
        application.dataComponent = rxBus;
    }
}
