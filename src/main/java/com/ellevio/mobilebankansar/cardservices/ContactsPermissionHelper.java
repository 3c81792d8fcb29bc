/*
 * Opens a ChargeOtherFragment's contact picker if READ_CONTACTS is held, and otherwise asks for
 * that permission.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class ContactsPermissionHelper {

    private static final String[] permissions = {Manifest.permission.READ_CONTACTS};

    /**
     * Opens the contact picker when PermissionUtils.hasSelfPermissions passes; otherwise requests READ_CONTACTS with code 21.
     */
    static void requestReadContacts(ChargeOtherFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), permissions)) {
            fragment.openContactPicker();
        } else {
            // The permission result comes back to the fragment carrying request code 21.
            fragment.requestPermissions(permissions, 21);
        }
    }
}
