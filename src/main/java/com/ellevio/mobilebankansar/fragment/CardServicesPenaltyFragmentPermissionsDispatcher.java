/*
 * Gates the fragment's openCamera behind the CAMERA runtime permission. openCameraWithCheck opens
 * the scanner at once if the permission is held, otherwise it requests it under
 * REQUEST_OPENCAMERA. The fragment's onRequestPermissionsResult passes the answer back here.
 */
package com.ellevio.mobilebankansar.fragment;

import permissions.dispatcher.PermissionUtils;

final class CardServicesPenaltyFragmentPermissionsDispatcher {
  private static final int REQUEST_OPENCAMERA = 5;

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA"};

  private CardServicesPenaltyFragmentPermissionsDispatcher() {
  }

  static void openCameraWithCheck(CardServicesPenaltyFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void onRequestPermissionsResult(CardServicesPenaltyFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
      } else {
        // No rationale after a refusal means never ask again was chosen, so the fragment shows its
        // denied dialog instead of asking again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
          target.deniedAndNeverAskedChosen();
        } else {
          target.openCameraPermissionFailed();
        }
      }
      break;
      default:
      break;
    }
  }
}
