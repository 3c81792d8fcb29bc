/*
 * Gates the list fragment's PDF dialog behind write-external-storage permission. The dialog opens
 * at once if the permission is held; otherwise it is requested, and a result with the same request
 * code 34 opens it on grant.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class TransactionLogPermissions {

    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(TransactionLogListFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS))
            fragment.showPdfDialog();
        else
            fragment.requestPermissions(STORAGE_PERMISSIONS, 34);
    }

    static void handlePermissionResult(TransactionLogListFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 34) {
            if (PermissionUtils.verifyPermissions(grantResults))
                fragment.showPdfDialog();
            else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, STORAGE_PERMISSIONS))
                fragment.showPermissionDenied();
            else
                fragment.showPermissionNeeded();
        }
    }
}
