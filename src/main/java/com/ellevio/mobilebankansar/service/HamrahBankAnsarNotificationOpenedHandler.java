/*
 * OneSignal callback for an opened notification. It only logs a fixed tag and does nothing else.
 */
package com.ellevio.mobilebankansar.service;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class HamrahBankAnsarNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Log.e("tag","HamrahBankAnsarNotificationOpenedHandler");

    }
}
