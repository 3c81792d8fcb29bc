package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for CardServiceCardToCardFragment; scanning starts only once the permission is
 * held.
 */
final class CameraPermissionRequester {

    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(CardServiceCardToCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.startCardScan();
        } else {
            // Fragment.requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult, which must forward it here.
            fragment.requestPermissions(cameraPermissions, 8);
        }
    }

    static void handleCameraPermissionResult(CardServiceCardToCardFragment fragment, int permissionRequestCode, int[] grantResults) {
        // Results with any other request code are ignored, so this code must equal the one used in
        // the request.
        if (permissionRequestCode == 8) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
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
