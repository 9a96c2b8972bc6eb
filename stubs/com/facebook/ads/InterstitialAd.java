// Stand-in for the ad service's interstitial ad: there is no ad service here, so every load
// reports an error to the listener and no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The error arrives at once on the calling thread, where the library calls back after an
     * asynchronous network load.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No ad service"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
