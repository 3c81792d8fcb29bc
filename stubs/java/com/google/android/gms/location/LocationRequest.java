// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. The wish for location updates (default interval one minute).
package com.google.android.gms.location;

public final class LocationRequest {

    private long interval = 60000L;

    public long getInterval() {
        return interval;
    }
}
