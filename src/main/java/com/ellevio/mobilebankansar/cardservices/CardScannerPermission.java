package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for the card scanner. Request code 14 must be the same in both methods.
 */
final class CardScannerPermission {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Check the camera permission; if need be, request it
     */
    static void checkCameraPermission(CardServiceLoanPayFragment cardServiceSheba2CardFragment) {
        if (PermissionUtils.hasSelfPermissions(cardServiceSheba2CardFragment.getActivity(), CAMERA_PERMISSIONS)) {
            cardServiceSheba2CardFragment.launchCardScanner();
        } else {
            cardServiceSheba2CardFragment.requestPermissions(CAMERA_PERMISSIONS, 14);
        }
    }

    /**
     * Handle the camera permission result
     */
    static void handleCameraPermissionResult(CardServiceLoanPayFragment cardServiceSheba2CardFragment, int requestCode, int[] grantResults) {
        if (requestCode == 14) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                cardServiceSheba2CardFragment.launchCardScanner();
            } else {
                // No rationale after a denial means the user chose not to be asked again. In that
                // case only the settings dialog can grant the permission.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(cardServiceSheba2CardFragment, CAMERA_PERMISSIONS)) {
                    cardServiceSheba2CardFragment.showPermissionSettings();
                } else {
                    cardServiceSheba2CardFragment.showPermissionNeeded();
                }
            }
        }
    }
}
