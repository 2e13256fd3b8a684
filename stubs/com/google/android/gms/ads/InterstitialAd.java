/*
 * Stand-in for the ad service's full-screen ad (Google Play services ads are not served here).
 * With an ad unit id, loadAd makes it loaded; show() opens and at once closes it, and it stays
 * unloaded until the next load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId != null) {
            loaded = true;
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdOpened();
            // Closes at once; the library waits for the user.
            listener.onAdClosed();
        }
    }
}
