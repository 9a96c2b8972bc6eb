// Stand-in for the ad service's ad listener: a() loaded, b() failed, c() closed.
package com.google.android.gms.ads;

public interface a_2 {
    void a();

    void b();

    void c();
}
