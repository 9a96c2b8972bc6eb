// Stand-in for the ad service's ad, as its listener receives it.
package com.facebook.ads;

public interface Ad {
}
