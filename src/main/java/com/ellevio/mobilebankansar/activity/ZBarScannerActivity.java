/*
 * Shows a full-screen ZXing camera view and returns the first decoded barcode text to the calling
 * activity as the "SCAN_RESULT" extra with RESULT_OK. The camera runs only between onResume and
 * onPause, with flash and autofocus on while it runs.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.ellevio.mobilebankansar.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ZBarScannerActivity extends com.ellevio.mobilebankansar.activity.BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scanner;

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so the custom animation also plays when handleResult closes
        // the screen.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void handleResult(Result scanResult) {
        String result = scanResult.getText();
        com.ellevio.mobilebankansar.utils.AppUtils.logDebug("result = " + result);
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        super.onCreate(savedInstanceState);
        this.scanner = new ZXingScannerView(this);
        setContentView(this.scanner);
    }

    @Override
    public void onPause() {
        // Flash is switched off before the camera is released.
        this.scanner.setFlash(false);
        this.scanner.stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before startCamera, so decoded frames reach
        // handleResult.
        this.scanner.setResultHandler(this);
        this.scanner.setFlash(true);
        this.scanner.setAutoFocus(true);
        this.scanner.startCamera();
    }
}
