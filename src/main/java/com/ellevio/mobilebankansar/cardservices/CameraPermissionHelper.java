package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for card scanning. Request code 12 links requestPermissions to its
 * result.
 */
final class CameraPermissionHelper {
    private static final int RC = 12;
    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

    static void requestCameraPermission(CardServiceCharityFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, RC);
        }
    }

    /**
     * Results with other request codes are ignored, so the fragment can forward every result here.
     */
    static void onCameraPermissionResult(CardServiceCharityFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == RC) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
            } else {
                // When no rationale may be shown after a denial, further requests will not prompt.
                // The denied dialog is shown then, and the needed message otherwise.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) fragment.showPermissionDenied();
                else fragment.showPermissionNeeded();
            }
        }
    }
}
