// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. An API a client can be built for.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
