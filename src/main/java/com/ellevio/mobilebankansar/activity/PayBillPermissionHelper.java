/*
 * Gates CardServicesPayBillActivity's scanner behind the camera permission.
 * requestCameraPermission starts the scanner directly when the permission is already held;
 * otherwise the answer to the system prompt arrives later through the activity's callback into
 * handlePermissionResult.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

/**
 * Camera request code 16; handlePermissionResult acts only on this code. A granted camera leads to
 * startScanner, and a refusal leads to either the settings dialog or showPermissionNeeded.
 */
final class PayBillPermissionHelper {
    private static final String[] cameraPermission = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(final CardServicesPayBillActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, PayBillPermissionHelper.cameraPermission)) {
            activity.startScanner();
        } else
            ActivityCompat.requestPermissions(activity, PayBillPermissionHelper.cameraPermission, 16);
    }

    static void handlePermissionResult(CardServicesPayBillActivity activity, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 16) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                activity.startScanner();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, PayBillPermissionHelper.cameraPermission)) {
                activity.showPermissionSettings();
            } else {
                activity.showPermissionNeeded();
            }
        }
    }
}
