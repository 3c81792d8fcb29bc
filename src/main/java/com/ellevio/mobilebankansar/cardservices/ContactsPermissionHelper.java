package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import c.a.a_2;

final class ContactsPermissionHelper {

    private static final String[] permissions = {Manifest.permission.READ_CONTACTS};

    /**
     * Opens the contact picker when a_2.a passes; otherwise requests READ_CONTACTS with code 21.
     */
    static void requestReadContacts(ChargeOtherFragment fragment) {
        if (a_2.a(fragment.getActivity(), permissions)) {
            fragment.openContactPicker();
        } else {
            fragment.requestPermissions(permissions, 21);
        }
    }
}
