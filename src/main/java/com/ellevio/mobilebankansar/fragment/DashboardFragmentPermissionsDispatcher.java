/*
 * Handles the camera permission for DashboardFragment. openCameraWithCheck either opens the camera
 * at once or requests CAMERA under request code 6. onRequestPermissionsResult then opens the
 * camera when permission is granted, or calls one of two denial callbacks.
 */
package com.ellevio.mobilebankansar.fragment;

import permissions.dispatcher.PermissionUtils;

final class DashboardFragmentPermissionsDispatcher {
  private static final int REQUEST_OPENCAMERA = 6;

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA"};

  private DashboardFragmentPermissionsDispatcher() {
  }

  static void openCameraWithCheck(DashboardFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void onRequestPermissionsResult(DashboardFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        } else {
          // A denial with no rationale left to show is treated as never-ask-again; any other
          // denial calls openCameraPermissionFailed.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
            target.deniedAndNeverAskedChosen();
          } else {
            target.openCameraPermissionFailed();
          }
        }
        break;
      // Results for other request codes are ignored.
      default:
        break;
    }
  }
}
