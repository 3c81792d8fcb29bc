package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper7 {

    /**
     * Request code 3 is used both when requesting and when handling the result, so the two must
     * stay equal.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(BranchesFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.onCameraPermissionGranted();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
        }
    }

    static void handlePermissionResult(BranchesFragment fragment, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 3) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onCameraPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showCameraPermissionDenied();
            } else {
                fragment.showCameraPermissionRationale();
            }
        }
    }
}
