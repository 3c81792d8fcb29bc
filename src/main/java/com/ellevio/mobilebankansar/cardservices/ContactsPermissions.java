/*
 * Checks READ_CONTACTS for a TransferNormalFragment: when it is already granted the contact picker
 * opens at once, otherwise the system request goes out with code 38.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Handles all permission management for the {@link TransferNormalFragment} class.
 */
final class ContactsPermissions {

    private static final String[] CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};

    static void requestContactsPermission(TransferNormalFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CONTACTS_PERMISSIONS)) {
            fragment.pickContact();
        } else {
            // The picker is not opened here; the grant result comes back to the fragment under
            // code 38.
            fragment.requestPermissions(CONTACTS_PERMISSIONS, 38);
        }
    }

}
