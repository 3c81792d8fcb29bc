package com.ellevio.mobilebankansar.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera permission the AR screen needs for MapActivity. It opens the AR screen at once
 * when the permission is held; otherwise it requests it with REQUEST_OPENARACTIVITY and handles the
 * answer in onRequestPermissionsResult.
 */
final class MapActivityPermissionsDispatcher {
  private static final int REQUEST_OPENARACTIVITY = 0;

  private static final String[] PERMISSION_OPENARACTIVITY = new String[] {"android.permission.CAMERA"};

  private MapActivityPermissionsDispatcher() {
  }

  static void openArActivityWithPermissionCheck(MapActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENARACTIVITY)) {
      target.openArActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENARACTIVITY, REQUEST_OPENARACTIVITY);
    }
  }

  static void onRequestPermissionsResult(MapActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENARACTIVITY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openArActivity();
        } else {
          target.showPermissionDeniedMessage();
        }
        break;
      default:
        break;
    }
  }
}
