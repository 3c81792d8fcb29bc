// Stand-in for the card scanner module (com.ellevio.creditcardscanner), which is not in the
// sources. The scanner is a device (the camera reading a card): the app asks for a scan with the
// Intent made here, and the host that does the scan (a test here) returns a result Intent that
// carries the card number under EXTRA_CARD_NUMBER, or an error flag.
package com.ellevio.creditcardscanner;

import android.app.Activity;
import android.content.Intent;

public final class CardScanner {

    /** The action of the scan request. */
    public static final String ACTION_SCAN = "com.ellevio.creditcardscanner.SCAN";
    /** The card number in a result Intent. */
    public static final String EXTRA_CARD_NUMBER = "com.ellevio.creditcardscanner.CARD_NUMBER";

    /** Set (true) in a cancelled result when the scan failed; the callers know it by these names. */
    public static final String EXTRA_SCAN_ERROR = "com.ellevio.creditcardscanner.SCAN_ERROR";
    public static final String EXTRA_ERROR = EXTRA_SCAN_ERROR;
    public static final String EXTRA_SCAN_FAILED = EXTRA_SCAN_ERROR;
    public static final String SCAN_ERROR_EXTRA = EXTRA_SCAN_ERROR;
    public static final String SCAN_RESULT_ERROR = EXTRA_SCAN_ERROR;
    /** Set (true) in a cancelled result when the user left the scanner. */
    public static final String EXTRA_CANCELLED = "com.ellevio.creditcardscanner.CANCELLED";

    /** The request code the app scans with. */
    private static final int SCAN_REQUEST_CODE = 51234;

    private CardScanner() {
    }

    public static Intent createScanIntent(Activity activity) {
        return new Intent(ACTION_SCAN).setPackage(activity.getPackageName());
    }

    public static Intent getScanIntent(Activity activity) {
        return createScanIntent(activity);
    }

    public static boolean isScanRequest(int requestCode) {
        return requestCode == SCAN_REQUEST_CODE;
    }

    public static boolean isScannerRequest(int requestCode) {
        return isScanRequest(requestCode);
    }

    /** The scanned card, or null when the Intent carries no card number. */
    public static ScanResult getScanResult(Intent data) {
        if (data == null) {
            return null;
        }
        String number = data.getStringExtra(EXTRA_CARD_NUMBER);
        if (number == null) {
            return null;
        }
        return new ScanResult(number.replaceAll("[^0-9]", ""));
    }

    public static ScanResult parseScanResult(Intent data) {
        return getScanResult(data);
    }
}
