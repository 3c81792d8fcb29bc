/*
 * Checks and requests the camera permission for the bill fragment and routes the outcome to its
 * annotated methods. If the permission is already held, openCameraWithCheck opens the scanner at
 * once; otherwise it requests the permission with code 2. onRequestPermissionsResult handles the
 * answer: open the camera, report never-ask-again, or report a plain denial.
 */
package com.ellevio.mobilebankansar.fragment;

import permissions.dispatcher.PermissionUtils;

final class BillCardFragmentPermissionsDispatcher {

    private static final int REQUEST_OPENCAMERA = 2;

    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};
    private BillCardFragmentPermissionsDispatcher() {
    }

    static void openCameraWithCheck(BillCardFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {

            target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    static void onRequestPermissionsResult(BillCardFragment target, int requestCode, int[] grantResults) {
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
