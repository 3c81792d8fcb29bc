/*
 * Gates the barcode scanner of PenaltyCardFragment behind the camera permission.
 * requestCameraPermission opens the scanner at once if the permission is already held, and
 * otherwise asks for it with request code 29. The fragment forwards the answer to
 * onCameraPermissionResult, which opens the scanner on grant. On denial it either sends the user
 * to settings or shows a short notice.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHandler {

    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(PenaltyCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openBarcodeScanner();

        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 29);
        }
    }

    static void onCameraPermissionResult(PenaltyCardFragment fragment, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored, so this value must match the one used in
        // requestCameraPermission.
        if (requestCode == 29) {
            // Check if the only required permission has been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openBarcodeScanner();

            } else {
                // Permission denied permanently: point the user to the settings
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {

                    fragment.openPermissionSettings();
                } else
                    fragment.showPermissionNeeded();
            }

        }
    }
}
