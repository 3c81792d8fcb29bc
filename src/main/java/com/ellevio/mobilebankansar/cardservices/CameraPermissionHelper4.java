package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for the card scanner. Request code 18 has to be the same in the request
 * and in the result handler.
 */
final class CameraPermissionHelper4 {
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Request the user's permission to open the camera and scan a credit card
     */
    static void requestCameraPermission(SelectedDestinationFragment activity) {
        if (PermissionUtils.hasSelfPermissions(activity.getActivity(), cameraPermissions)) {
            // Perform any action whiche requires the camera permission
            activity.openCardScanner();
        } else {
            // Camera permission has not been granted yet, request it
            activity.requestPermissions(cameraPermissions, 18);
        }
    }

    /**
     * Opens the scanner when the permission is granted. Otherwise it either sends the user to app
     * settings or shows the permission-needed message.
     */
    static void handlePermissionResult(SelectedDestinationFragment activity,
                                       int requestCode, int[] grantResults) {
        // Check if the only required permission has been granted
        if (requestCode == 18) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Success case
                activity.openCardScanner();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                    // Permission request was denied
                    activity.openAppSettings();
                } else {
                    // Permission has been denied before, but not permanently.
                    activity.showPermissionNeeded();
                }
            }
        }
    }
}
