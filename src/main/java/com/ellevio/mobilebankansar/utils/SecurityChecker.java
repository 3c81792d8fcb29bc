package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device (su binaries, a test-keys build) or an emulator
 * (generic build fingerprints and models, goldfish/ranchu hardware) and reports the first threat
 * found to the callback. Nothing is reported on a clean device.
 */
public class SecurityChecker {

    public enum SecurityThreat {
        ROOTED,
        EMULATOR
    }

    public interface SecurityCallback {
        void onThreatDetected(SecurityThreat threat);
    }

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public static void check(Context context, SecurityCallback callback) {
        if (isRooted()) {
            callback.onThreatDetected(SecurityThreat.ROOTED);
        } else if (isEmulator()) {
            callback.onThreatDetected(SecurityThreat.EMULATOR);
        }
    }

    static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    static boolean isEmulator() {
        return startsWith(Build.FINGERPRINT, "generic")
                || startsWith(Build.FINGERPRINT, "unknown")
                || contains(Build.FINGERPRINT, "sdk_gphone")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for")
                || contains(Build.MANUFACTURER, "Genymotion")
                || contains(Build.HARDWARE, "goldfish")
                || contains(Build.HARDWARE, "ranchu")
                || contains(Build.PRODUCT, "sdk")
                || contains(Build.PRODUCT, "vbox86p")
                || contains(Build.PRODUCT, "emulator")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"));
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }
}
