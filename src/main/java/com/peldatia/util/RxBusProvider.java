package com.peldatia.util;

import dagger.internal.Factory;

/**
 * Factory for the graph's RxBus; each get() makes a new bus (the graph keeps one in DoubleCheck).
 */
public final class RxBusProvider implements Factory<RxBus> {
    private static final RxBusProvider INSTANCE = new RxBusProvider();

    public static RxBusProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public RxBus get() {
        return new RxBus();
    }
}
