/*
 * Builds a screen that buys a prepaid charge PIN with a stored bank card. onCreateView finds and
 * sets up the card, PIN, CVV2, expiry, amount and operator widgets, wires the buttons, and then
 * calls onRefresh to load the chosen cards into the card spinner. Picking an operator swaps the
 * list of amounts. The dynamic-password button asks for a one-time password for the current card,
 * amount and operator. The pay button checks the inputs and opens a confirm dialog. Its submit
 * runs BankService.chargePin in the background, then on the UI thread shows the report, clears the
 * secret fields and stores the card's new CVV2 and expiry.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Refreshable so a host can call onRefresh again, but once the card spinner has an
 * adapter, later refreshes return at once.
 */
public final class ChargePinCardFragment extends MainBaseFragment implements Refreshable {

    private AnsarButton payButton;
    private AnsarEditTextView pinField;
    private AnsarSpinnerView amountSpinner;
    private AnsarSpinnerView typeSpinner;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    private AnsarSpinnerView cardSpinner;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Optional; set through setListener and checked for null before use, so without it the
     * dynamic-password request still runs but no one is notified.
     */
    private SmsCodeListener listener;

    @Override
    public void onRefresh() {
        // Loads cards only once per view: when an adapter is already present, nothing is reloaded,
        // so cards chosen later do not show until the view is rebuilt.
        if (cardSpinner.getSpinner().getAdapter() != null) return;

        // This database query runs on the calling thread; onCreateView calls onRefresh directly,
        // so here that is the main thread.
        final List<CardRoom> cardRooms = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();

        // With no chosen card, a warning dialog is posted, but execution carries on and an empty
        // adapter is still installed below.
        if (cardRooms.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    //show warning
                    Dialog errDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView) errDialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((AnsarTextView) errDialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    final AnsarTextView yes = errDialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView no = errDialog.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm choice closes the dialog and opens the cards tab,
                            // passing "position" = 1 in its arguments.
                            AppUtils.dismissDialog(getActivity());
                            //redirect to cards page
                            CardsTabFragment fragment = new CardsTabFragment();
                            Bundle b = new Bundle();
                            b.putInt("position", 1);
                            fragment.setArguments(b);
                            showFragment(fragment, getString(R.string.cards));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // The spinner items are the CardRoom objects themselves, so getSelectedItem elsewhere in
        // this class can be cast straight to CardRoom.
        final CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cardRooms);
        cardSpinner.setAdapter(adapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a card fills CVV2 and expiry from the stored card. The values go through
                // decryptSecureValue here and encryptSecureValue when saved back.
                CardRoom cardRoom = (CardRoom) parent.getItemAtPosition(position);
                cvv2Field.setText(AppUtils.decryptSecureValue(cardRoom.getCvv2()));
                expDateField.setText(AppUtils.decryptSecureValue(cardRoom.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Must be set before the dynamic-password button is pressed for the SMS-code request to be
     * reported.
     */
    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * pinField is assigned only in onCreateView. The assert runs only when assertions are enabled;
     * otherwise a call made earlier fails on the setText call instead.
     */
    public void setPinText(String pinText) {
        assert pinField != null;
        pinField.setText(pinText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_charge_pin_card, container, false); //attachToRoot should always be false for fragments
        cardSpinner = (AnsarSpinnerView) v.findViewById(R.id.card_spinner);

        pinField = (AnsarEditTextView) v.findViewById(R.id.pin);
        cvv2Field = (AnsarEditTextView) v.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) v.findViewById(R.id.expdate);
        amountSpinner = (AnsarSpinnerView) v.findViewById(R.id.amount_spinner);
        typeSpinner = (AnsarSpinnerView) v.findViewById(R.id.type_spinner);
        payButton = (AnsarButton) v.findViewById(R.id.button);
        dynamicPassButton = (AnsarButtonDynamicPass) v.findViewById(R.id.dynamicPass);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        // The PIN is masked and limited to numeric password input; the pay check later needs at
        // least 5 characters.
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);

        // CVV2 has its context menu disabled and is capped at 4 characters; with the pay check of
        // at least 3, a valid entry is 3 or 4 characters.
        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        // The expiry uses date-style input; on submit, extractDigits keeps only its digits before
        // the value is encrypted into the card.
        expDateField.enableDateInput();

        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.setAmountMode();

        typeSpinner.setIcon(R.drawable.sim);
        typeSpinner.setText(getString(R.string.charge_type));

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));

        // This first list is the same as the list for operator 0, so the amounts shown before any
        // operator event match the default operator.
        List<String> amounts = new ArrayList<>();
        amounts.add("20,000");
        amounts.add("50,000");
        amounts.add("100,000");
        amounts.add("200,000");

        final StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
        amountSpinner.setAdapter(adapter);
        amountSpinner.setSelection(0);

        // Each entry holds a display name first and a code second. Only the names go into the
        // spinner, and the pay flow finds the pair again by comparing names.
        final List<Pair<String, String>> operators = new ArrayList<>();// Name - code
        operators.add(new Pair<>("همراه اول", "TCI"));
        operators.add(new Pair<>("ایرانسل", "IRANCELL"));
        operators.add(new Pair<>("رایتل", "RIGHTEL"));

        List<String> operatorNames = new ArrayList<>();
        for (Pair<String, String> operator : operators) {
            operatorNames.add(operator.first);
        }
        final StringAdapter operatorAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, operatorNames);
        typeSpinner.setAdapter(operatorAdapter);
        typeSpinner.setSelection(0);
        // Each operator change builds a new amount adapter and resets the choice to the first
        // amount, so a chosen amount does not survive a change of operator. Position 2 adds
        // 500,000 as a fifth choice; any other position leaves the amount spinner unchanged.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                StringAdapter amountAdapter = null;
                switch (position) {
                    case 0://MCI
                        List<String> amounts = new ArrayList<>();
                        amounts.add("20,000");
                        amounts.add("50,000");
                        amounts.add("100,000");
                        amounts.add("200,000");
                        amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
                        break;
                    case 1://IRANCEl
                        amounts = new ArrayList<>();
                        amounts.add("20,000");
                        amounts.add("50,000");
                        amounts.add("100,000");
                        amounts.add("200,000");
                        amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
                        break;
                    case 2://RIGHTEL
                        amounts = new ArrayList<>();
                        amounts.add("20,000");
                        amounts.add("50,000");
                        amounts.add("100,000");
                        amounts.add("200,000");
                        amounts.add("500,000");
                        amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amounts);
                        break;
                    default:
                        return;
                }
                amountSpinner.setAdapter(amountAdapter);
                amountSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while the button reports itself disabled.
                if (!dynamicPassButton.isEnabled()) return;

                // A card is required because the request below reads the selected CardRoom.
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), 1);
                    return;
                }

                // The listener hears of the OTP request before it is sent, as SMS_OTP for the
                // CHARGE_PIN transaction.
                if (listener != null)
                    listener.onSmsCodeRequested(SMSCodeType.SMS_OTP, SMSCodeTransactionType.CHARGE_PIN);

                CardRoom cardRoom = (CardRoom) cardSpinner.getSelectedItem();
                // The amount is sent with its commas stripped, so "100,000" becomes "100000". The
                // operator goes as its display name, not its code.
                dynamicPassButton.requestDynamicPass(cardRoom,
                        amountSpinner.getSelectedItem().toString().replaceAll(",", ""),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(),
                        (String) typeSpinner.getSelectedItem(),
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                            }

                            @Override
                            public void onError(final ServiceException e) {
                                // onError posts its message through TaskRunner.runOnUiThread,
                                // while onSuccess shows its message directly.
                                TaskRunner.runOnUiThread(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                    }
                                });
                            }
                        }, false);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same disabled-state guard as the dynamic-password button, so a second tap during
                // loading is ignored.
                if (!payButton.isEnabled()) return;

                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), 1);
                    return;
                }

                //input validation
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                } else if (expDateField.getText().length() <= 0) {
                    expDateField.setError(getString(R.string.error_empty));
                    return;
                } else if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                // The pay button stays in its loading state until cancel or submit restores its
                // icon.
                payButton.showLoadingKeepText();

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = dialog.findViewById(R.id.toTextView);
                final AnsarTextView amountTextView = dialog.findViewById(R.id.amount);

                CardRoom cardRoom = (CardRoom) cardSpinner.getSelectedItem();
                // The card's PAN is shown as the payment source in the confirm dialog.
                fromTextView.setText(cardRoom.getPan());
                String serviceProvider = (String) typeSpinner.getSelectedItem();

                // last operator whose name matches the selected one
                Pair<String, String> matchedProvider = null;
                // The spinner names come from this same list, so the selected name always matches
                // an entry, and provider is never null here.
                for (Pair<String, String> operator : operators) {
                    if (operator.first.equals(serviceProvider)) {
                        matchedProvider = operator;
                    }
                }
                final Pair<String, String> provider = matchedProvider;
                toTextView.setText(serviceProvider);
                // The amount is shown as the spinner text plus the currency word, for example
                // "50,000" followed by the rial string.
                amountTextView.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));

                final LinearLayout saveCard = dialog.findViewById(R.id.saveCardLayout);
                final CheckBox saveCardCheckBox = dialog.findViewById(R.id.checkBox);
                saveCardCheckBox.setChecked(false);
                // The save-card option is unchecked and hidden, so this flow offers no choice
                // about saving the card.
                saveCard.setVisibility(View.GONE);

                returnButton.setBackground(R.attr.background_rect11);
                // Cancel closes the dialog and returns the pay button from loading to its icon, so
                // a new attempt can start.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final AnsarButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!submitButton.isEnabled()) return;

                        // The pay button gets its icon back at once, and the loading state moves
                        // to the submit button for the duration of the call.
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                // The CVV2 and expiry typed by the user are encrypted into the
                                // selected CardRoom object in memory. The database copy is updated
                                // only after a successful charge, so a failed call leaves the
                                // stored card as it was.
                                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                                card.setCvv2(AppUtils.encryptSecureValue(cvv2Field.getText()));
                                card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateField.getText())));

                                try {
                                    // chargePin receives the operator pair, the card, the PIN and
                                    // the amount taken from the confirm dialog's text with commas
                                    // removed. ret.second is used below as the list of report
                                    // entries.
                                    final android.util.Pair ret = BankService.getInstance(getActivity()).
                                            chargePin(provider, card, pinField.getText(), amountTextView.getText().toString().replaceAll(",", ""));
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The confirm dialog is closed before the report
                                            // dialog opens, and the report is filled from
                                            // ret.second.
                                            AppUtils.dismissDialog(getActivity());
                                            //show report
                                            final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) ret.second);

                                            // The PIN, CVV2 and expiry fields are cleared and the
                                            // dynamic-password button is reset, so the next
                                            // purchase needs fresh entries.
                                            pinField.setText("");
                                            cvv2Field.setText("");
                                            expDateField.setText("");
                                            dynamicPassButton.reset();

                                            // This saves the encrypted CVV2 and expiry set on the
                                            // card before the call, so they fill in automatically
                                            // the next time this card is picked.
                                            HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    // On failure the confirm dialog stays open, submit returns to
                                    // its icon and cancel is enabled, so the user can retry or
                                    // cancel.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            submitButton.showIcon();
                                            returnButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // This call comes last because the card-selection handler it installs writes to cvv2Field
        // and expDateField, which must already be assigned.
        onRefresh();
        return v;
    }
}
