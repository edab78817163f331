// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads): keeps the test device ids.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new LinkedHashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }
}
