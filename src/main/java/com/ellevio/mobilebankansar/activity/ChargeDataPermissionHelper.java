/*
 * Handles two runtime permissions for CardServiceChargeDataActivity: camera, with request code 5,
 * leads to startCardScanner, and read-contacts, with code 4, leads to pickContact. Each request
 * method proceeds at once when the permission is already held and otherwise asks the system.
 * handlePermissionResult, fed from the activity's result callback, completes the matching path.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

final class ChargeDataPermissionHelper {
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};
    private static final String[] contactsPermissions = new String[]{"android.permission.READ_CONTACTS"};

    static void requestCameraPermission(CardServiceChargeDataActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, ChargeDataPermissionHelper.cameraPermissions)) {
            activity.startCardScanner();
        } else
            ActivityCompat.requestPermissions(activity, ChargeDataPermissionHelper.cameraPermissions, 5);
    }

    static void handlePermissionResult(CardServiceChargeDataActivity activity, int requestCode,
                                       int[] grantResults) {
        // Code 4 is handled in the outer else. Inside this branch only code 5 acts, so any code
        // other than 4 and 5 does nothing.
        if (requestCode != 4) {
            if (requestCode == 5) {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startCardScanner();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, ChargeDataPermissionHelper.cameraPermissions)) {
                    activity.showPermissionSettings();
                } else
                    activity.onScanPermissionDenied();
            }
        } else if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            activity.pickContact();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, ChargeDataPermissionHelper.contactsPermissions)) {
            activity.showPermissionError();
        } else
            activity.onContactsPermissionDenied();
    }

    static void requestContactsPermission(CardServiceChargeDataActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, ChargeDataPermissionHelper.contactsPermissions)) {
            activity.pickContact();
        } else
            ActivityCompat.requestPermissions(activity, ChargeDataPermissionHelper.contactsPermissions, 4);
    }
}
