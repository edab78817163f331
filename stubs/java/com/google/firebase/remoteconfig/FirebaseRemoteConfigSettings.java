// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (com.google.firebase.remoteconfig).
package com.google.firebase.remoteconfig;

/**
 * Keeps only the fetch interval and has no getters, unlike the real class.
 */
public class FirebaseRemoteConfigSettings {
    private final long mMinimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        mMinimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long mMinimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            mMinimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mMinimumFetchIntervalInSeconds);
        }
    }
}
