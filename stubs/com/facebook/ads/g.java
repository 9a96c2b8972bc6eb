// Stand-in for the ad service's interstitial ad: there is no ad service here, so every load
// reports an error to the listener and no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
    private h listener;

    public g(Context context, String placementId) {
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new c("No ad service"));
        }
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
