package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for card scanning. Request code 12 links requestPermissions to its
 * result; CardsTabFragment uses 19 and ContactsFragment 22.
 */
final class CameraPermissionHelper {
    private static final int RC = 12;
    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

    static void requestCameraPermission(CardServiceCharityFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, RC);
        }
    }

    /**
     * Results with other request codes are ignored, so the fragment can forward every result here.
     */
    static void onCameraPermissionResult(CardServiceCharityFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == RC) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
            } else {
                // When no rationale may be shown after a denial, further requests will not prompt.
                // The denied dialog is shown then, and the needed message otherwise.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) fragment.showPermissionDenied();
                else fragment.showPermissionNeeded();
            }
        }
    }

    static void requestCamera(CardsTabFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScanner();
        } else {
            // The request code 19 must match the check in onCameraPermissionResult. Otherwise the
            // result is ignored.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 19);
        }
    }

    static void onCameraPermissionResult(CardsTabFragment fragment, int requestCode, int[] grantResults) {
        // make sure it's our request
        if (requestCode == 19) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // permission granted
                fragment.startCardScanner();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showCameraError();
            } else {
                fragment.showPermissionDenied();
            }
        }
    }

    /**
     * The request code 22 must match the one checked in onCameraPermissionResult. When the
     * permission is already held, scanning starts immediately.
     */
    static void requestCameraPermission(ContactsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS))
            fragment.scanCard();
        else
            fragment.requestPermissions(CAMERA_PERMISSIONS, 22);
    }

    static void onCameraPermissionResult(final ContactsFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 22) return;

        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.scanCard();
        } else {
            // On denial, the explanation is shown only when the rationale check is true. Otherwise
            // the keyboard is hidden and nothing else happens.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.hideKeyboard();
            } else
                fragment.showPermissionNeeded();
        }
    }

    /**
     * Call requestCameraPermission first; the fragment must pass its permission result to
     * onPermissionResult, and that result is handled only when it carries code 15.
     */
    static void requestCameraPermission(RezvanWithCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            // Request the permission.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 15);
        }
    }

    static void onPermissionResult(RezvanWithCardFragment fragment, int code, int[] grantResults) {
        // Results for other request codes are ignored, so 15 must stay equal to the code passed to
        // requestPermissions above.
        if (code == 15) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showPermissionDialog();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }

    /**
     * Camera permission handling for CardServicePenaltyFragment. Request code 17 must be the same in
     * both methods. When permission is already held the scan starts at once. Otherwise the scan
     * waits for onCameraPermissionResult.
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

    /**
     * Camera permission flow for the card scanner. Request code 18 has to be the same in the request
     * and in the result handler. Request the user's permission to open the camera and scan a
     * credit card.
     */
    static void requestCameraPermission(SelectedDestinationFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            // Perform any action whiche requires the camera permission
            fragment.openCardScanner();
        } else {
            // Camera permission has not been granted yet, request it
            fragment.requestPermissions(CAMERA_PERMISSIONS, 18);
        }
    }

    /**
     * Opens the scanner when the permission is granted. Otherwise it either sends the user to app
     * settings or shows the permission-needed message.
     */
    static void handlePermissionResult(SelectedDestinationFragment fragment,
                                       int requestCode, int[] grantResults) {
        // Check if the only required permission has been granted
        if (requestCode == 18) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Success case
                fragment.openCardScanner();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    // Permission request was denied
                    fragment.openAppSettings();
                } else {
                    // Permission has been denied before, but not permanently.
                    fragment.showPermissionNeeded();
                }
            }
        }
    }

    /**
     * Request code 3 is used both when requesting and when handling the result, so the two must
     * stay equal.
     */
    static void requestCameraPermission(BranchesFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.onCameraPermissionGranted();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
        }
    }

    static void handlePermissionResult(BranchesFragment fragment, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 3) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onCameraPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showCameraPermissionDenied();
            } else {
                fragment.showCameraPermissionRationale();
            }
        }
    }

    static void requestCameraPermission(BillPaymentFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openBarcodeScanner();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
        }
    }

    static void handlePermissionResult(BillPaymentFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 3) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openBarcodeScanner();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showPermissionDenied();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }

    /**
     * Handles the runtime CAMERA permission needed before scanning a card. If the check on the current activity passes, scanning starts immediately. Otherwise the
     * permission is requested with code 7, and the answer comes back through
     * handlePermissionResult.
     */
    static void requestCameraPermission(BlockCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startCardScan();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 7);
        }
    }

    static void handlePermissionResult(BlockCardFragment fragment, int requestCode, int[] grantResults) {
        // Must stay equal to the code used in requestCameraPermission, or results are ignored.
        if (requestCode == 7) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startCardScan();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showPermissionDeniedMessage();
            } else {
                fragment.showPermissionRationale();
            }
        }
    }
}
