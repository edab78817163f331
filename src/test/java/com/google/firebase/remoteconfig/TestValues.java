package com.google.firebase.remoteconfig;

import java.util.Map;

/** Tests give the Remote Config stand-in other values than its defaults XML. */
public final class TestValues {

    private TestValues() {
    }

    /** Replaces the values served by these. */
    public static void set(Map<String, Object> values) {
        Map<String, String> served = FirebaseRemoteConfig.getInstance().mValues;
        synchronized (served) {
            served.clear();
            for (Map.Entry<String, Object> e : values.entrySet()) served.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }
}
