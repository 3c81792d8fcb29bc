/*
 * Checks the storage-write permission for the charge log's PDF export. If it is held, exportPdf
 * runs immediately. Otherwise the permission is requested with code 33, and the result leads to
 * export, the denied dialog or a permission-needed message.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.content.Context;

final class ChargePermissionHelper {
  private static final String[] storagePermissions = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  static void requestStoragePermission(ChargeLogFragment fragment) {
    if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), storagePermissions)) {
      fragment.exportPdf();
    } else {
      // 33 is the request code for the storage permission of the charge log
      fragment.requestPermissions(storagePermissions, 33);
    }
  }

  static void handlePermissionResult(ChargeLogFragment fragment, int requestCode, int[] grantResults) {
    // Other request codes belong to other requests and are ignored here.
    if (requestCode != 33) return;
    if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
      fragment.exportPdf();
    } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
      fragment.showPermissionDenied();
    } else {
      fragment.showPermissionNeeded();
    }
  }
}
