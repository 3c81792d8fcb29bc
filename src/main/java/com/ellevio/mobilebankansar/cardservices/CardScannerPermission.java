/*
 * Puts the card scanner behind the camera permission. checkCameraPermission launches the scanner
 * at once if the permission is held; otherwise it asks for it under request code 14. The
 * fragment's permission callback then calls handleCameraPermissionResult to launch the scanner or
 * explain the denial.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CardScannerPermission {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Check the camera permission; if need be, request it
     */
    static void checkCameraPermission(CardServiceLoanPayFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.launchCardScanner();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 14);
        }
    }

    /**
     * Handle the camera permission result
     */
    static void handleCameraPermissionResult(CardServiceLoanPayFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 14) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.launchCardScanner();
            } else {
                // After a denial, a false rationale flag means no rationale can be shown, so the
                // settings dialog is used instead of the plain message.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    fragment.showPermissionSettings();
                } else {
                    fragment.showPermissionNeeded();
                }
            }
        }
    }
}
