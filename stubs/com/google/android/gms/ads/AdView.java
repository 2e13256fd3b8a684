/*
 * Stand-in for the ad service's banner view (Google Play services ads are not served here).
 * It shows nothing; a load reports loaded to the listener, if one is set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Fires synchronously; the library fires later.
            listener.onAdLoaded();
        }
    }
}
