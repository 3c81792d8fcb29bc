/*
 * Gates PlateInquityDetailActivity's card scanner behind the camera permission. When the
 * permission is already held, requestCameraPermission starts the scanner immediately; otherwise
 * the system prompt is shown and its outcome is passed through the activity's result callback to
 * handlePermissionResult.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

/**
 * Camera request code 30; handlePermissionResult acts only on this code. A grant leads to
 * startCardScanner, and a refusal leads to the settings dialog or showPermissionNeeded.
 */
final class PlateInquiryPermissionHelper {
    private static final String[] cameraPermission = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(PlateInquityDetailActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, PlateInquiryPermissionHelper.cameraPermission)) {
            activity.startCardScanner();
        } else
            ActivityCompat.requestPermissions(activity, PlateInquiryPermissionHelper.cameraPermission, 30);
    }

    static void handlePermissionResult(PlateInquityDetailActivity activity, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 30) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                activity.startCardScanner();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, PlateInquiryPermissionHelper.cameraPermission)) {
                activity.showPermissionSettings();
            } else
                activity.showPermissionNeeded();
        }
    }
}
