/*
 * Shows a full-screen ZXing camera scanner and sends the first decoded code back to the caller.
 * Decoding reaches handleResult, which returns the text under the extra "SCAN_RESULT" with
 * RESULT_OK and closes the screen. The camera and flash are started in onResume and stopped in
 * onPause, so the camera is held only while the screen is in the foreground.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class BarcodeScannerActivity extends BaseVoiceActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that closing, whether by a scan or by back, plays the
        // enter/exit animations.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void handleResult(Result rawResult) {
        String result = rawResult.getText();
        AppUtils.logDebug("result = " + result);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SCAN_RESULT", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onPause() {
        // Turns the flash off before the camera stops, so the light does not stay on while the
        // screen is paused.
        scannerView.setFlash(false);
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on every resume, before startCamera, so each session's
        // decodes reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.setFlash(true);
        scannerView.setAutoFocus(true);
        scannerView.startCamera();
    }

}
