package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for card scanning. Request code 12 links requestPermissions to its
 * result; CardsTabFragment uses 19 and ContactsFragment 22.
 */
final class CameraPermissionHelper {
    private static final int RC = 12;
    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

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
