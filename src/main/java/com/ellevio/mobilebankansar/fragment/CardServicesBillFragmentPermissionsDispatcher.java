/*
 * Routes the camera permission flow for CardServicesBillFragment. openCameraWithCheck opens the
 * scanner at once if the permission is granted and otherwise requests it with code 4.
 * onRequestPermissionsResult maps the answer to the fragment's handlers.
 */
package com.ellevio.mobilebankansar.fragment;

import permissions.dispatcher.PermissionUtils;

final class CardServicesBillFragmentPermissionsDispatcher {
    private static final int REQUEST_OPENCAMERA = 4;

    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};

    private CardServicesBillFragmentPermissionsDispatcher() {
    }

    static void openCameraWithCheck(CardServicesBillFragment target) {
        if(PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }

    }

    static void onRequestPermissionsResult(CardServicesBillFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_OPENCAMERA:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
                    target.deniedAndNeverAskedChosen();
                } else {
                    target.openCameraPermissionFailed();
                }
            default:
                break;
        }
    }
}
