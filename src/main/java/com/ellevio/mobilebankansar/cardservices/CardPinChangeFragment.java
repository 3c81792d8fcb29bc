/*
 * Changes the PIN of the card held by the host CardDetailTabActivity, with the CVV2 and expiry
 * fields prefilled from the stored card. On confirm, the inputs are checked in a fixed order:
 * current PIN, CVV2, expiry, new PIN, repeated PIN, then whether the two new PINs match. Checking
 * stops at the first failure and shows the error on that field. When all checks pass, a background
 * task writes the entered CVV2 and expiry onto the card and calls BankService.changePin with the
 * old and new PIN. Success saves the card through the card DAO; a ServiceException shows its
 * message.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class CardPinChangeFragment extends MainBaseFragment {
    private AnsarButton confirmButton;
    private AnsarEditTextView pinField;
    private AnsarEditTextView newPinField;
    private AnsarEditTextView newPinRepeatField;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    private AnsarTextView cardNumberView;
    private CardRoom card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_change_pin, container, false);

        cardNumberView = (AnsarTextView) v.findViewById(R.id.card_number);
        cardNumberView = (AnsarTextView) v.findViewById(R.id.card_number);
        pinField = (AnsarEditTextView) v.findViewById(R.id.pin);
        newPinField = (AnsarEditTextView) v.findViewById(R.id.newpin);
        newPinRepeatField = (AnsarEditTextView) v.findViewById(R.id.newpin2);
        cvv2Field = (AnsarEditTextView) v.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) v.findViewById(R.id.expdate);
        confirmButton = (AnsarButton) v.findViewById(R.id.button);

        // The cast requires a CardDetailTabActivity host; the returned card object is the one
        // updated and saved on success.
        card = ((CardDetailTabActivity) getActivity()).getCard();

        cardNumberView.setText(card.getPan());
        cardNumberView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        // The three PIN fields are masked and use numeric password input.
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPinField.setIcon(R.drawable.pin);
        newPinField.setHint(getString(R.string.newpin));
        newPinField.maskText();
        newPinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPinRepeatField.setIcon(R.drawable.pin);
        newPinRepeatField.setHint(getString(R.string.newpin2));
        newPinRepeatField.maskText();
        newPinRepeatField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The stored CVV2 and expiry are passed through decryptSecureValue for display. On submit
        // they go back through encryptSecureValue before saving.
        cvv2Field.setText(AppUtils.decryptSecureValue(card.getCvv2()));
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // The submit check below requires at least 3 characters of CVV2.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.enableDateInput();
        // The expiry must be exactly 5 characters to pass the check on submit.
        expDateField.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
        expDateField.setInfo(getString(R.string.expdate_info));

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.change_pin));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is disabled.
                if (!confirmButton.isEnabled()) {
                    return;
                }

                // The same 5-character minimum applies to all three PIN fields, so a 4-digit PIN
                // is rejected and one of 5 or more passes.
                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }

                if (expDateField.getText().length() != 5) {
                    expDateField.setError(getString(R.string.error_expdate));
                    return;
                }

                if (newPinField.getText().length() < 5) {
                    newPinField.setError(getString(R.string.error_password_length));
                    return;
                }

                if (newPinRepeatField.getText().length() < 5) {
                    newPinRepeatField.setError(getString(R.string.error_password_length));
                    return;
                }

                // The two new PINs are compared as strings only after both pass the length check,
                // and a mismatch is reported on the repeat field.
                if (!newPinField.getText().equals(newPinRepeatField.getText())) {
                    newPinRepeatField.setError(getString(R.string.error_repeate_pass));
                    return;
                }

                // The button stays in its loading state until one of the UI-thread callbacks calls
                // showIcon.
                confirmButton.showLoadingKeepText();

                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The card's CVV2 and expiry fields are set before changePin runs; they
                        // reach the database only through the update on success, and the expiry
                        // keeps only its digits before encryption.
                        card.setCvv2(AppUtils.encryptSecureValue(cvv2Field.getText()));
                        card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateField.getText())));

                        try {
                            BankService.getInstance(getActivity()).changePin(card, pinField.getText(), newPinField.getText());

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    // The card is written to the database only after changePin
                                    // returns without throwing.
                                    HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                                    AppUtils.showMessageRes(getActivity(), R.string.card_updated, Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (final ServiceException exception) {
                            // On a ServiceException the button is restored and the message is
                            // shown for a long toast; nothing is written to the database.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });
        return v;
    }
}
