package com.obbemex.photoLocker.utils;

import com.squareup.otto.Bus;

/**
 * The app's one Otto event bus.
 */
public class BusStation {
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
