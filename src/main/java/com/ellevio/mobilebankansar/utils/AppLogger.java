package com.ellevio.mobilebankansar.utils;

/**
 * The app's debug log under the name the AR screen uses; AppUtils does the logging.
 */
public class AppLogger {
    public static void log(String message) {
        AppUtils.logDebug(message);
    }

    public static void logException(Throwable exception) {
        AppUtils.logException(exception);
    }
}
