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

    static void requestCameraPermission(BillPaymentFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openBarcodeScanner();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
        }
    }

    static void handlePermissionResult(BillPaymentFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 3) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openBarcodeScanner();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                // openContactPicker shows the "permission denied, open settings" dialog.
                fragment.openContactPicker();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }
}
