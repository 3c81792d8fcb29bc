/*
 * Click listener for the cheque screen's confirm action. It captures the activity, the pressed
 * button, four input fields, the busy array, the progress view and the message label, and on click
 * forwards them with the view to the static CardServicesSayyadChequeActivity.onLoginConfirmClick.
 */
package com.ellevio.mobilebankansar.activity;

import android.view.View;

import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class ChequeSubmitClickListener implements View.OnClickListener {
    public final CardServicesSayyadChequeActivity activity;

    public final  AnsarButton button;

    public final  AnsarEditTextView cardField;

    public final AnsarEditTextView pinField;

    public final AnsarEditTextView customerField;

    public final  Boolean[] busy;

    public final  CircularProgress progress;

    public final AnsarEditTextView nationalCodeField;

    public final AnsarTextView message;

    public ChequeSubmitClickListener(CardServicesSayyadChequeActivity activity, AnsarButton button, AnsarEditTextView cardField, AnsarEditTextView pinField, AnsarEditTextView customerField, Boolean[] busy, CircularProgress progress, AnsarEditTextView nationalCodeField, AnsarTextView message) {
        this.activity = activity;
        this.button = button;
        this.cardField = cardField;
        this.pinField = pinField;
        this.customerField = customerField;
        this.busy = busy;
        this.progress = progress;
        this.nationalCodeField = nationalCodeField;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        // Four of these arguments share the AnsarEditTextView type, so a swapped order would still
        // compile. The order here has to be kept in step with both the constructor and
        // onLoginConfirmClick's parameters.
        CardServicesSayyadChequeActivity.onLoginConfirmClick(this.activity,this.button, this.cardField, this.pinField,this.customerField, this.busy, this.progress, this.nationalCodeField, this.message, view);
    }
}
