package com.ellevio.mobilebankansar.activity;

import android.view.View;

import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * Same forwarding pattern as ChequeProgressClickListener, with eight captured values passed on in
 * constructor order.
 */
public final class ChequeSubmitClickListener implements View.OnClickListener {
    public final CardServicesSayyadChequeActivity activity;

    public final  AnsarButton f$1;

    public final  AnsarEditTextView f$2;

    public final AnsarEditTextView f$3;

    public final AnsarEditTextView f$4;

    /**
     * Shared by reference; the handler can change its elements, and other holders of the same
     * array see the change.
     */
    public final  Boolean[] f$5;

    public final  CircularProgress f$6;

    public final AnsarEditTextView f$7;

    public final AnsarTextView f$8;

    public ChequeSubmitClickListener(CardServicesSayyadChequeActivity cardServicesSayyadChequeActivity, AnsarButton ansarButton, AnsarEditTextView ansarEditTextView, AnsarEditTextView ansarEditTextView2, AnsarEditTextView ansarEditTextView3, Boolean[] boolArr, CircularProgress circularProgress, AnsarEditTextView ansarEditTextView4, AnsarTextView ansarTextView) {
        this.activity = cardServicesSayyadChequeActivity;
        this.f$1 = ansarButton;
        this.f$2 = ansarEditTextView;
        this.f$3 = ansarEditTextView2;
        this.f$4 = ansarEditTextView3;
        this.f$5 = boolArr;
        this.f$6 = circularProgress;
        this.f$7 = ansarEditTextView4;
        this.f$8 = ansarTextView;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the handler's parameters. Several share a type, so a swap
        // would still compile.
        CardServicesSayyadChequeActivity.onLoginConfirmClick(this.activity,this.f$1, this.f$2, this.f$3,this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
