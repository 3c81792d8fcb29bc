/*
 * OneSignal runs this for each incoming notification. It logs, then passes the received result to
 * PushNotificationHandler to publish.
 */
package com.ellevio.mobilebankansar.service;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class HamrahBankAnsarNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        Log.e("tag","HamrahBankAnsarNotificationExtenderService");
        PushNotificationHandler pushNotificationHandler = new PushNotificationHandler(this, receivedResult);
        pushNotificationHandler.publish();
        // Returning true tells OneSignal this code handled display, so the default notification is
        // not shown.
        return true;
    }
}
