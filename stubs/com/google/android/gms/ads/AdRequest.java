/*
 * Stand-in for the ad service's request (Google Play services ads are not served here).
 * It carries nothing: no ad is fetched over the network.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Id ignored, unlike the library.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
