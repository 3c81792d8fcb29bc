/*
 * Lets a TransactionListFragment export a PDF only with write-external-storage permission:
 * exportPdf runs at once if the permission is held, otherwise it is requested under code 25.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class PdfPermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(TransactionListFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.exportPdf();
        } else {
            fragment.requestPermissions(storagePermissions, 25);
        }
    }

    static void handlePermissionResult(TransactionListFragment fragment, int requestCode, int[] grantResults) {
        // Results for other codes are ignored. On denial, settings are offered when no rationale
        // should be shown; otherwise a message explains the need.
        if (requestCode == 25) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.exportPdf();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                fragment.openAppSettings();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }
}
