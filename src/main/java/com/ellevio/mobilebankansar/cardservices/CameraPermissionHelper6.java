package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper6 {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    /**
     * The request code 22 must match the one checked in onCameraPermissionResult. When the
     * permission is already held, scanning starts immediately.
     */
    static void requestCameraPermission(ContactsFragment activity) {
        if (PermissionUtils.hasSelfPermissions(activity.getActivity(), CAMERA_PERMISSIONS))
            activity.scanCard();
        else
            activity.requestPermissions(CAMERA_PERMISSIONS, 22);
    }

    static void onCameraPermissionResult(final ContactsFragment activity, int requestCode, int[] grantResults) {
        if (requestCode != 22) return;

        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.scanCard();
        } else {
            // On denial, the explanation is shown only when the rationale check is true. Otherwise
            // the keyboard is hidden and nothing else happens.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                activity.hideKeyboard();
            } else
                activity.showPermissionNeeded();
        }
    }
}
