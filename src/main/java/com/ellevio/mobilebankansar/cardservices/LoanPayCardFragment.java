/*
 * Lets the user pay the loan held by the hosting LoanDetailTabActivity from one of the stored
 * cards. onCreateView builds and configures the form, fills the read-only loan fields through
 * showLoanDetails, and wires two flows. One requests a one-time password through the dynamic pass
 * button. The other opens a confirm dialog whose submit button calls BankService.payLoanByCard on
 * a background task and reports back on the UI thread. onRefresh loads the card spinner once from
 * the chosen cards in the database, and an SMS receiver active between onResume and onPause feeds
 * received codes into the PIN field through onTextEntered.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;

import java.util.List;

/**
 * Implements TextEnteredListener so the SMS receiver can hand codes back, and Refreshable so the
 * card list can be loaded on demand. The view fields are assigned only in onCreateView, so every
 * other method relies on it having run first.
 */
public final class LoanPayCardFragment extends MainBaseFragment implements TextEnteredListener, Refreshable {

    private AnsarTextView loanNumberText, customerNameText, fixedGhestText, penaltyText, currentGhestText;
    private AnsarEditTextView amountInput, pinInput, cvv2Input, expDateInput;
    private AnsarSpinnerView cardSpinner;
    private AnsarButton confirmButton;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Taken from the hosting activity in showLoanDetails and read later by both click flows for
     * its loan number.
     */
    private LoanRoom loanRoom;
    /**
     * Created in onCreateView with this fragment as its listener; it is registered only between
     * onResume and onPause.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Filter for the platform's incoming-SMS broadcast action, used when smsReceiver is
     * registered.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    @Override
    public void onRefresh() {
        // Once a CardAdapter has been set, later refreshes return here without reloading, so cards
        // chosen afterwards appear only after the view is recreated.
        if (cardSpinner.getSpinner().getAdapter() != null)
            return;

        // The chosen cards are read synchronously on the calling thread, while the dialog below is
        // built inside TaskRunner.runOnUi.
        List<CardRoom> cardList = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
        // With no chosen cards and an attached activity, a dialog offers to open the cards screen.
        // Execution still goes on to set an adapter over the empty list, so the guard above keeps
        // this dialog from appearing on later refreshes.
        if (cardList.size() == 0 && getActivity() != null)
            TaskRunner.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    final AnsarTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    final AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    final AnsarTextView yesButton = dialog.findViewById(R.id.yes);
                    // Only the yes button is recoloured with the theme's green2 attribute; the no
                    // button keeps its layout colour.
                    yesButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    final AnsarTextView noButton = dialog.findViewById(R.id.no);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            // Yes closes the dialog and shows CardsTabFragment with "position" set
                            // to 1 in its arguments.
                            CardsTabFragment cardsFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsFragment.setArguments(bundle);
                            showFragment(cardsFragment, getString(R.string.cards));
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cardList);
        cardSpinner.setAdapter(adapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each selection overwrites the CVV2 and expiry fields with the card's stored values,
            // passed through AppUtils.decryptSecureValue, so anything typed there is replaced when
            // the user switches cards.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CardRoom card = (CardRoom) parent.getItemAtPosition(position);
                cvv2Input.setText(AppUtils.decryptSecureValue(card.getCvv2()));
                expDateInput.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onTextEntered(String message) {
        // The assert is checked only when assertions are enabled; otherwise a null pinInput fails
        // at setText instead. A received code replaces any PIN typed so far.
        assert pinInput != null;
        pinInput.setText(message);
        AppUtils.logDebug("sms code loan pay received");
    }

    public void showLoanDetails() {
        // The cast requires the host to be a LoanDetailTabActivity; any other host throws
        // ClassCastException here.
        loanRoom = ((LoanDetailTabActivity) getActivity()).getLoan();
        // Falls back to an empty name when CUSTOMER_NAME is absent from the secure preferences.
        String customerName = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");
        customerNameText.setText(customerName);
        loanNumberText.setText(loanRoom.getLoanNumber());
        // Each numeric value is concatenated with a fixed unit suffix, so a fixed ghest of 1500000
        // shows as "1500000" followed by that suffix. The amount field is prefilled the same way
        // from the payable amount.
        fixedGhestText.setText(loanRoom.getFixedGhest() + " ریال");
        currentGhestText.setText(loanRoom.getCurrentGhest() + " ریال");
        penaltyText.setText(loanRoom.getPenalty() + " ریال");
        amountInput.setText(loanRoom.getPayableAmount() + " ریال");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_loan_pay_card, container, false);
        // The receiver is only built and configured here; registration waits for onResume.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
        // The ids differ from the field names: loanNumberText is R.id.balanceCache,
        // customerNameText is R.id.accountNo and fixedGhestText is R.id.depositCurrency. Go by the
        // field, not the id, when editing the layout.
        loanNumberText = rootView.findViewById(R.id.balanceCache);
        customerNameText = rootView.findViewById(R.id.accountNo);
        fixedGhestText = rootView.findViewById(R.id.depositCurrency);
        currentGhestText = rootView.findViewById(R.id.current_ghest);
        penaltyText = rootView.findViewById(R.id.penalty);
        amountInput = rootView.findViewById(R.id.amount);
        confirmButton = rootView.findViewById(R.id.button);
        cardSpinner = rootView.findViewById(R.id.card_spinner);
        pinInput = rootView.findViewById(R.id.pin);
        cvv2Input = rootView.findViewById(R.id.cvv2);
        expDateInput = rootView.findViewById(R.id.expdate);
        dynamicPassButton = rootView.findViewById(R.id.dynamicPass);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));
        pinInput.setIcon(R.drawable.pin);
        pinInput.setHint(getString(R.string.pin));
        pinInput.maskText();
        // The numeric password input type keeps the keyboard numeric while masking the digits.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The PIN passes false to setContextDisabled, while CVV2 passes true.
        pinInput.setContextDisabled(false);
        cvv2Input.setContextDisabled(true);
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.maskText();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInputLayoutFont();
        // With a maximum of 4 here and a minimum of 3 in the confirm check, the accepted CVV2
        // lengths are 3 or 4.
        cvv2Input.setMax(4);
        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDateInput();
        amountInput.setIcon(R.drawable.amount);
        amountInput.setHint(getString(R.string.pay_amount));
        amountInput.enableAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is shown in a human-readable form that can contain grouping commas, which is
        // why both request paths strip commas before sending.
        amountInput.setHumanReadable(true);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button returns at once, so repeated taps do nothing while it is
                // disabled.
                if (!dynamicPassButton.isEnabled())
                    return;

                // A one-time password needs a non-empty amount and loan number. The first failing
                // check shows its error and stops.
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }
                // loanRoom is set by showLoanDetails during onCreateView, so it is non-null by the
                // time this listener can fire. The error is shown on loanNumberText because that
                // view displays the loan number.
                if (loanRoom.getLoanNumber().length() <= 0) {
                    loanNumberText.setError(getString(R.string.error_empty));
                    return;
                }
                // The selected card is passed as it stands, including null when the spinner has no
                // selection.
                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                // The amount is sent with commas removed, so "1,500,000" becomes "1500000". The
                // other arguments are the payment pass type, the text OTP parameter, a two-line
                // message built from loan_pay and ansar_bank, and false as the last flag.
                dynamicPassButton.requestDynamicPass(card,
                        amountInput.getText().replaceAll(",", ""),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(),
                        getString(R.string.loan_pay) + "\n" + getString(R.string.ansar_bank),
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                // onSuccess shows its message directly, while onError posts its
                                // message through TaskRunner.runOnUi.
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                            }

                            @Override
                            public void onError(final ServiceException e) {
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                    }
                                });
                            }
                        },
                        false);
            }
        });

        // The read-only loan fields take the theme's black attribute.
        customerNameText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        loanNumberText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        fixedGhestText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        currentGhestText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        penaltyText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        // Must run after the views above are assigned, because it writes into them. It also sets
        // loanRoom, which both click listeners read.
        showLoanDetails();
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmButton.isEnabled())
                    return;

                // Checks run in order: CVV2 at least 3 characters, expiry non-empty, PIN at least
                // 5, amount non-empty, card selected. Only the first failure is reported on each
                // tap.
                if (cvv2Input.getText().length() < 3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateInput.getText().length() <= 0) {
                    expDateInput.setError(getString(R.string.error_empty));
                    return;
                }
                if (pinInput.getText().length() < 5) {
                    pinInput.setError(getString(R.string.error_password_length));
                    return;
                }
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), 1);
                    return;
                }

                // The confirm button shows loading while the dialog is open. Cancel and submit
                // both restore its icon.
                confirmButton.showLoadingKeepText();
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final AnsarTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = dialog.findViewById(R.id.toTextView);
                final AnsarTextView amountText = dialog.findViewById(R.id.amount);
                // This card fills the dialog. The background task reads the spinner's selection
                // again when submit is pressed.
                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                // Disable save card functionality for Loan pay
                LinearLayout saveLayout = dialog.findViewById(R.id.saveCardLayout);
                CheckBox saveCheck = dialog.findViewById(R.id.checkBox);
                saveLayout.setVisibility(View.GONE);
                saveCheck.setChecked(false);
                fromTextView.setText(card.getPan());
                toTextView.setText(loanRoom.getLoanNumber());
                // The dialog amount carries the rial suffix. The same text is read back, with
                // commas removed, as the amount sent to the bank.
                amountText.setText(amountInput.getText() + " " + getString(R.string.rial));
                final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        confirmButton.showIcon();
                    }
                });
                final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        if (!submitButton.isEnabled())
                            return;

                        // Loading moves from the confirm button to the submit button. On failure
                        // the submit icon comes back and the return button is enabled, so the
                        // dialog stays open for a retry or a cancel.
                        confirmButton.showIcon();
                        submitButton.showLoadingKeepText();

                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                                // Before the call, the selected card's CVV2 and expiry are
                                // replaced with the values typed in the form, each passed through
                                // AppUtils.encryptSecureValue. The expiry first goes through
                                // extractDigits, so its formatting characters are dropped.
                                card.setCvv2(AppUtils.encryptSecureValue(LoanPayCardFragment.this.cvv2Input.getText()));
                                card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateInput.getText())));

                                Pair response;

                                try {
                                    // The loan number is read from the dialog's toTextView, the
                                    // PIN is sent as typed, and the amount comes from the dialog
                                    // text. A ServiceException skips the success path, so the card
                                    // is not saved.
                                    response = BankService.getInstance(getActivity())
                                            .payLoanByCard(card,
                                                    toTextView.getText().toString(),
                                                    pinInput.getText(),
                                            amountText.getText().toString().replaceAll(",", ""));
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            // response.second is passed as a raw List to build the
                                            // report and share dialog.
                                            AppUtils.setupShareDialog(getActivity(), dialog, (List) response.second);
                                            // On success the form is cleared and the card, now
                                            // holding the CVV2 and expiry just used, is saved
                                            // through cardDao().update from inside the UI
                                            // runnable.
                                            pinInput.setText("");
                                            cvv2Input.setText("");
                                            expDateInput.setText("");
                                            amountInput.setText("");
                                            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                                        }
                                    });
                                } catch (ServiceException e) {
                                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            returnButton.setEnabled(true);
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            submitButton.showIcon();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here balances the registration in onResume, so the receiver listens only
        // while the fragment is resumed.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the receiver for incoming SMS with smsFilter, which lets onTextEntered fill
        // the PIN field.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

}
