/*
 * Makes the card scanner of CardServiceCardFragment wait for the CAMERA permission.
 * requestCameraPermission starts the scanner at once if the permission is held, and otherwise asks
 * for it with request code 9. The fragment's onRequestPermissionsResult hands the outcome to
 * handleCameraPermissionResult, which starts the scanner on a grant; on a denial it shows the
 * denied dialog or the needed message, depending on whether a rationale should be shown.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CardScanPermissionRequester {

    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(CardServiceCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.startCardScanner();
        } else {
            fragment.requestPermissions(cameraPermissions, 9);
        }
    }

    static void handleCameraPermissionResult(CardServiceCardFragment fragment, int permissionRequestCode, int[] grantResults) {
        // Results for any other request code are ignored, so other permission flows in the same
        // fragment pass through untouched.
        if (permissionRequestCode == 9) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScanner();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                    // User chose not to be asked again
                    fragment.showPermissionDenied();
                } else {
                    // Show permission rationale when user denies request
                    fragment.showPermissionNeeded();
                }
            }
        }
    }
}
