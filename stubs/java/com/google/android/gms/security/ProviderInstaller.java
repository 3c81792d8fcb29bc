// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. ProviderInstaller brings the device's security provider up to date; on this
// machine the JVM's own providers are current, so there is nothing to install and it returns.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
    }
}
