/*
 * Gates the top-up fragment's contacts and camera actions behind Android runtime permissions. Each
 * request method checks whether the permission is already held. If it is, the method calls the
 * fragment's action directly. If not, it asks the fragment to request the permission with a
 * request code of its own. The fragment passes the grant results back to onPermissionResult, which
 * uses that code to choose the matching action or denial handling.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CardServicePermissions {

    /**
     * The two codes must differ so onPermissionResult can tell the flows apart; any other code
     * matches no case and is ignored.
     */
    private static final int REQUEST_CONTACT = 10;
    private static final int REQUEST_CAMERA = 11;

    private static final String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS};
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};


    static void requestCameraPermission(CardServiceTopupFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.startCardScanner();
        } else {
            fragment.requestPermissions(cameraPermissions, REQUEST_CAMERA);
        }
    }

    static void onPermissionResult(CardServiceTopupFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CONTACT:
                if (PermissionUtils.verifyPermissions(grantResults))
                    fragment.pickContact();
                else {
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so a dialog pointing to settings is shown instead of the plain denial
                    // message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, contactsPermissions)) {
                        fragment.showContactsSettingsDialog();
                    } else {
                        fragment.showContactsPermissionDenied();
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults))
                    fragment.startCardScanner();
                else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                        fragment.showCameraSettingsDialog();
                    } else {
                        fragment.showPermissionDeniedMessage();
                    }
                }
                break;
        }
    }

    static void requestContactsPermission(CardServiceTopupFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), contactsPermissions)) {
            fragment.pickContact();
        } else {
            fragment.requestPermissions(contactsPermissions, REQUEST_CONTACT);
        }
    }
}
