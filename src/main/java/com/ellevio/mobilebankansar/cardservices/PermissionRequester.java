/*
 * Guards the dashboard's camera and contacts actions with runtime permissions. Each request method
 * runs the action at once when the permission is already held; otherwise it asks the fragment to
 * request it with its own code. onRequestPermissionsResult maps that code back to the action or to
 * a denial message.
 */
package com.ellevio.mobilebankansar.cardservices;

import permissions.dispatcher.PermissionUtils;

final class PermissionRequester {

    private static final String[] CONTACTS_PERMISSIONS = {"android.permission.READ_CONTACTS"};
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    static void requestCameraPermission(DashboardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openBarcodeScanner();
        } else {
            // Request code 24 must match the camera case in onRequestPermissionsResult.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 24);
        }
    }

    /**
     * The fragment must forward its permission result here; codes other than 23 and 24 are
     * ignored.
     */
    static void onRequestPermissionsResult(DashboardFragment dashboardFragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 24:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dashboardFragment.openBarcodeScanner();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(dashboardFragment, CAMERA_PERMISSIONS)) {
                    dashboardFragment.showPermissionNeverAsk();
                } else {
                    dashboardFragment.showPermissionNeeded();
                }
                return;
            case 23:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dashboardFragment.pickContact();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(dashboardFragment, CONTACTS_PERMISSIONS)) {
                    dashboardFragment.showPermissionDeniedForever();
                } else {
                    dashboardFragment.showPermissionDenied();
                }
                return;
            default:
                return;
        }
    }

    static void requestContactsPermission(DashboardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CONTACTS_PERMISSIONS)) {
            fragment.pickContact();
        } else {
            // Code 23 must match the contacts case in onRequestPermissionsResult.
            fragment.requestPermissions(CONTACTS_PERMISSIONS, 23);
        }
    }
}
