package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Handles all permission management for the {@link CardToCardFragment} class.
 */
final class CameraContactsPermissions {

    /**
     * The request codes below (37 for camera, 36 for contacts) must match the cases in
     * handlePermissionResult, or a result is dropped.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    private static final String[] CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};


    /**
     * When PermissionUtils.hasSelfPermissions passes for the camera permission, scanning starts at once. Otherwise the request
     * goes out with code 37, and scanning resumes in handlePermissionResult.
     */
    static void requestCameraPermission(CardToCardFragment fragment) {
        final Context thisContext = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(thisContext, CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 37);
        }
    }

    /**
     * This is the same flow for contacts under code 36. The contact picker resumes in
     * handlePermissionResult.
     */
    static void requestContactsPermission(CardToCardFragment fragment) {
        final Context thisContext = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(thisContext, CONTACTS_PERMISSIONS)) {
            fragment.pickContact();
        } else {
            fragment.requestPermissions(CONTACTS_PERMISSIONS, 36);
        }
    }

    /**
     * Dispatches the result of a permission request. If permission was granted, the operation runs;
     * otherwise the fragment is told whether a rationale should be shown or not.
     */
    static void handlePermissionResult(CardToCardFragment fragment, int requestCode, int[] grantResults) {
        // Results with any other request code are ignored.
        switch (requestCode) {
            case 37: // camera
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startCardScan();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    fragment.showDialog();
                } else {
                    fragment.showPermissionNeeded();
                }
                break;
            case 36: // contacts
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.pickContact();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CONTACTS_PERMISSIONS)) {
                    fragment.showContactDialog();
                } else {
                    fragment.showContactPermissionNeeded();
                }
                break;
            default:
                break;
        }
    }
}
