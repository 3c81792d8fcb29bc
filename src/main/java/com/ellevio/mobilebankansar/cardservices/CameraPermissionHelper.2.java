package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Handles the camera permission flow for the card scanner in CardsTabFragment.
 */
final class CameraPermissionHelper {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCamera(CardsTabFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), PERMISSIONS)) {
            fragment.startCardScanner();
        } else {
            // The request code 19 must match the check in onCameraPermissionResult. Otherwise the
            // result is ignored.
            fragment.requestPermissions(PERMISSIONS, 19);
        }
    }

    static void onCameraPermissionResult(CardsTabFragment fragment, int requestCode, int[] grantResults) {
        // make sure it's our request
        if (requestCode == 19) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // permission granted
                fragment.startCardScanner();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
                fragment.showCameraError();
            } else {
                fragment.showPermissionDenied();
            }
        }
    }

}
