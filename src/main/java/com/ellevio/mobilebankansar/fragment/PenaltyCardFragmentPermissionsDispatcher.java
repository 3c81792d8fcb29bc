/*
 * Guards the camera scan on PenaltyCardFragment. openCameraWithCheck opens the scanner or requests
 * permission, and onRequestPermissionsResult routes the answer to openCamera,
 * openCameraPermissionFailed or deniedAndNeverAskedChosen.
 */
package com.ellevio.mobilebankansar.fragment;

import permissions.dispatcher.PermissionUtils;

final class PenaltyCardFragmentPermissionsDispatcher {
    /**
     * The same code goes out with requestPermissions and is matched in onRequestPermissionsResult;
     * results with any other code are ignored.
     */
    private static final int REQUEST_OPENCAMERA = 7;

    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};

    private PenaltyCardFragmentPermissionsDispatcher() {
    }

    static void openCameraWithCheck(PenaltyCardFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            target.requestPermissions(PERMISSION_OPENCAMERA,
                    REQUEST_OPENCAMERA);
        }
    }

    static void onRequestPermissionsResult(PenaltyCardFragment target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
                    target.deniedAndNeverAskedChosen();
                } else {
                    target.openCameraPermissionFailed();
                }
                break;
            default:
                break;
        }
    }
}
