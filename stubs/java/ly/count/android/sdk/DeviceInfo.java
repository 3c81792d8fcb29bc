// Stand-in for Countly's DeviceInfo (ly.count.android.sdk): in the served versions it is not
// public. Reads the device's own facts from the platform.
package ly.count.android.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "LDPI";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "MDPI";
        if (dpi <= DisplayMetrics.DENSITY_TV) return "TVDPI";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "HDPI";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "XHDPI";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "XXHDPI";
        return "XXXHDPI";
    }

    /** The package that installed the app, or "" when it was not installed from a store. */
    public static String getStore(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The device's ANDROID_ID, or a new random id where the device has none. */
    public static String generateDeviceIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
    }
}
