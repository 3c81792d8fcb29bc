package com.ellevio.mobilebankansar.activity;

import android.view.View;

import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * Holds the values it needs as final fields and forwards each click, with the view, to a static
 * handler on CardServicesSayyadChequeActivity in constructor order.
 */
public final class ChequeProgressClickListener implements View.OnClickListener {
    public final CardServicesSayyadChequeActivity activity;

    /**
     * Shared by reference, so element changes made by the handler are seen by every holder of the
     * same array.
     */
    public final  Boolean[] f$1;

    public final  CircularProgress f$2;

    public final AnsarEditTextView f$3;

    public final AnsarEditTextView f$4;

    public final AnsarEditTextView f$5;

    public ChequeProgressClickListener(CardServicesSayyadChequeActivity cardServicesSayyadChequeActivity, Boolean[] boolArr, CircularProgress circularProgress, AnsarEditTextView ansarEditTextView, AnsarEditTextView ansarEditTextView2, AnsarEditTextView ansarEditTextView3) {
        this.activity = cardServicesSayyadChequeActivity;
        this.f$1 = boolArr;
        this.f$2 = circularProgress;
        this.f$3 = ansarEditTextView;
        this.f$4 = ansarEditTextView2;
        this.f$5 = ansarEditTextView3;
    }

    @Override
    public final void onClick(View view) {
        CardServicesSayyadChequeActivity.onLoginClearClick(this.activity,this.f$1, this.f$2, this.f$3, this.f$4,this.f$5, view);
    }
}
