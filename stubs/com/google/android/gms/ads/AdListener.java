// Stand-in for the ad service's ad listener; with no ad service here it is never called.
package com.google.android.gms.ads;

/**
 * An interface here, so every method must be implemented; the library's AdListener is an abstract
 * class with empty defaults.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();
}
