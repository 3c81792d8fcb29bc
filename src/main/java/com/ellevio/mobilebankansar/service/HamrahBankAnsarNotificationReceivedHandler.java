/*
 * OneSignal callback for a received notification. It only writes a fixed log line.
 */
package com.ellevio.mobilebankansar.service;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class HamrahBankAnsarNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        Log.e("tag","HamrahBankAnsarNotificationReceivedHandler");

    }
}
