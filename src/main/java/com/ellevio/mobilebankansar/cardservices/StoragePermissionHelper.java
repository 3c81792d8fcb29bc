/*
 * Gates the PDF export on write-external-storage permission. requestStoragePermission opens the
 * fragment's PDF dialog at once when the permission is held and otherwise requests it.
 * onPermissionResult is fed from the fragment's permission callback and opens the dialog when the
 * permission is granted.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(TransferLogFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.showPdfDialog();
        } else {
            // 35 is the request code checked in onPermissionResult
            fragment.requestPermissions(storagePermissions, 35);
        }
    }

    static void onPermissionResult(TransferLogFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 35) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.showPdfDialog();
            } else {
                // If a rationale may still be shown, the user gets a toast; otherwise the fragment
                // shows its permission-denied dialog.
                if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                    fragment.showPermissionNeeded();
                } else {
                    fragment.showPermissionDenied();
                }
            }
        }
    }
}
