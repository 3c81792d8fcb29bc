/*
 * Checks the storage-write permission for the bill log's PDF export. If it is held, exportPdf runs
 * at once. Otherwise the permission is requested with code 32, and the result leads to export, the
 * denied dialog or a permission-needed message.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

final class BillPermissionHelper {
  private static final String[] storagePermissions = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  static void requestStoragePermission(BillLogFragment fragment) {
    if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), storagePermissions)) {
      fragment.exportPdf();
    } else {
      // 32 is the request code for the storage permission of the bill log
      fragment.requestPermissions(storagePermissions, 32);
    }
  }

  static void handlePermissionResult(BillLogFragment fragment, int requestCode, int[] grantResults) {
    // Results with other request codes belong to other requests and are ignored.
    if (requestCode != 32) return;
    if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
      fragment.exportPdf();
    } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
      fragment.showPermissionDenied();
    } else {
      fragment.showPermissionNeeded();
    }
  }
}
