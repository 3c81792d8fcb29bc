package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

/**
 * Call requestCameraPermission first; the fragment must pass its permission result to
 * onPermissionResult, and that result is handled only when it carries code 15.
 */
final class CameraPermissionHelper2 {
    private final static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(RezvanWithCardFragment activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity.getActivity(), CAMERA_PERMISSIONS)) {
            activity.startCardScan();
        } else {
            // Request the permission.
            activity.requestPermissions(CAMERA_PERMISSIONS, 15);
        }
    }

    static void onPermissionResult(RezvanWithCardFragment activity, int code, int[] grantResults) {
        // Results for other request codes are ignored, so 15 must stay equal to the code passed to
        // requestPermissions above.
        if (code == 15) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                activity.startCardScan();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                activity.showPermissionDialog();
            } else {
                activity.showPermissionNeeded();
            }
        }
    }
}
