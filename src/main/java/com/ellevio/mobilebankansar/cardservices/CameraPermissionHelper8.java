package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Handles the runtime CAMERA permission needed before scanning a card.
 */
final class CameraPermissionHelper8 {
    private static final String[] CAMERA_PERMISSIONS =
            {
                    Manifest.permission.CAMERA
            };

    /**
     * If the check on the current activity passes, scanning starts immediately. Otherwise the
     * permission is requested with code 7, and the answer comes back through
     * handlePermissionResult.
     */
    static void requestCameraPermission(BlockCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 7);
        }
    }

    static void handlePermissionResult(BlockCardFragment fragment, int requestCode, int[] grantResults) {
        // Must stay equal to the code used in requestCameraPermission, or results are ignored.
        if (requestCode == 7) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showPermissionDeniedMessage();
            } else {
                fragment.showPermissionRationale();
            }
        }
    }
}
