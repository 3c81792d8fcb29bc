/*
 * Click listener that captures the cheque screen's activity, its busy array, the progress view and
 * the card, PIN and customer fields when it is built. On click it forwards all of them, together
 * with the clicked view, to the static CardServicesSayyadChequeActivity.onLoginClearClick.
 */
package com.ellevio.mobilebankansar.activity;

import android.view.View;

import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class ChequeProgressClickListener implements View.OnClickListener {
    public final CardServicesSayyadChequeActivity activity;

    /**
     * Only the array reference is stored, not a copy, so changes the activity makes to its
     * elements are seen by the handler this listener calls.
     */
    public final  Boolean[] busy;

    public final  CircularProgress progress;

    public final AnsarEditTextView cardField;

    public final AnsarEditTextView pinField;

    public final AnsarEditTextView customerField;

    public ChequeProgressClickListener(CardServicesSayyadChequeActivity activity, Boolean[] busy, CircularProgress progress, AnsarEditTextView cardField, AnsarEditTextView pinField, AnsarEditTextView customerField) {
        this.activity = activity;
        this.busy = busy;
        this.progress = progress;
        this.cardField = cardField;
        this.pinField = pinField;
        this.customerField = customerField;
    }

    @Override
    public final void onClick(View view) {
        CardServicesSayyadChequeActivity.onLoginClearClick(this.activity,this.busy, this.progress, this.cardField, this.pinField,this.customerField, view);
    }
}
