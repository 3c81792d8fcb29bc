package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission handling for CardServicePenaltyFragment. Request code 17 must be the same in
 * both methods.
 */
final class CameraPermissionHelper3 {
	
	private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };
	
	/**
	 * When permission is already held the scan starts at once. Otherwise the scan waits for
	 * onCameraPermissionResult.
	 */
	static void requestCameraPermission(CardServicePenaltyFragment fragment) {
		if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
			fragment.startCardScan();
		} else {
			fragment.requestPermissions(CAMERA_PERMISSIONS, 17);
		}
	}
	
	static void onCameraPermissionResult(CardServicePenaltyFragment fragment, int requestCode, int[] grantResults) {
		if (requestCode != 17)
			return;
		
		// A valid request code, continue on
		if (PermissionUtils.verifyPermissions(grantResults)) {
			// Camera permission has been granted
			fragment.startCardScan();
		} else {
			// Request has been denied: explain if a rationale applies, otherwise point to the settings
			if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
				fragment.showPermissionNeeded();
			} else {
				fragment.openAppSettings();
			}
		}
	}
	
}
