// Stand-in for the ad service's interstitial listener; a(ad, error) reports a failed load.
package com.facebook.ads;

public interface h {
    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);

    void a(a_2 ad, c error);
}
