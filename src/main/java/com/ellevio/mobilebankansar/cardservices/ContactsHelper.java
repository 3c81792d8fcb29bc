/*
 * Starts contact picking for the charge screen: it opens the picker directly when READ_CONTACTS is
 * already granted, and otherwise asks the fragment to request that permission.
 */
package com.ellevio.mobilebankansar.cardservices;

import permissions.dispatcher.PermissionUtils;

final class ContactsHelper {

    private static final String[] contactsPermissions = new String[]{android.Manifest.permission.READ_CONTACTS};

    static void checkContactsPermission(ChargeCardFragment chargeCardFragment) {
        if (PermissionUtils.hasSelfPermissions(chargeCardFragment.getActivity(), contactsPermissions))
            chargeCardFragment.pickContact();
        else
            chargeCardFragment.requestPermissions(contactsPermissions, 20);
    }
}
