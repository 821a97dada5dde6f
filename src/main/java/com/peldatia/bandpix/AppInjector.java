/*
 * Lets outside code set the RxBus field of a BandPixApplication.
 */
package com.peldatia.bandpix;

import com.peldatia.util.RxBus;

public final class AppInjector {
    public static void injectRxBus(BandPixApplication application, RxBus rxBus) {
        application.rxBus = rxBus;
    }
}
