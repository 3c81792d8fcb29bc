/*
 * Lets the user donate to a charity from a saved card. loadCharities fills the charity spinner,
 * onRefresh fills the card spinner from the chosen cards in the local database, and picking a card
 * copies its stored CVV2 and expiry into the form. The dynamic-password button requests a one-time
 * password for the entered amount and charity. An SMS receiver, registered only between onResume
 * and onPause, writes an incoming code into the PIN field through onTextEntered. Pay validates the
 * form, shows a confirmation dialog and runs the payment on a background task; on success it shows
 * a shareable report, clears the form and saves the card's re-encrypted CVV2 and expiry.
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
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.CharityInfoAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TextEnteredListener so the SMS receiver can hand it a code, and Refreshable so the
 * host can call onRefresh. The view fields are assigned in onCreateView, so onRefresh and
 * loadCharities only work after the view exists.
 */
public final class CharityCardFragment extends MainBaseFragment implements TextEnteredListener, Refreshable {
    private AnsarSpinnerView charitySpinner;
    private AnsarSpinnerView cardSpinner;
    private AnsarEditTextView pinField;
    private AnsarEditTextView amountField;
    private AnsarEditTextView expDateField;
    private AnsarEditTextView cvv2Field;
    private AnsarButton payButton;
    private AnsarButtonDynamicPass dynamicPassButton;

    /**
     * Created in onCreateView with this fragment as listener and the SMS_OTP code type, so each
     * received code reaches onTextEntered.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Matches the platform's incoming-SMS broadcast action, and onResume registers the receiver
     * with it.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Runs the database query on the calling thread and fills the card spinner only once per view.
     * The early return below keeps a later refresh from replacing the adapter and the user's
     * selection.
     */
    @Override
    public void onRefresh() {

        if (cardSpinner.getSpinner().getAdapter() != null)
            return;

        final HamrahBankAnsarApplication application = HamrahBankAnsarApplication.getInstance();
        List<CardRoom> cards = application.getDatabase().cardDao().selectChosen();

        // When no card is chosen and the fragment is still attached, posts a dialog to the UI
        // thread that offers to open the card list. The empty adapter is still installed below, so
        // later calls return at the first check.
        if (cards.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog noCardDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    ((AnsarTextView) noCardDialog.findViewById(R.id.delete_title)).setText(CharityCardFragment.this.getString(R.string.no_card_title));
                    ((AnsarTextView) noCardDialog.findViewById(R.id.delete_desc)).setText(CharityCardFragment.this.getString(R.string.card_select));

                    AnsarTextView yesTv = (AnsarTextView) noCardDialog.findViewById(R.id.yes);
                    yesTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView noTv = (AnsarTextView) noCardDialog.findViewById(R.id.no);

                    yesTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());

                            final CardListFragment fragment = new CardListFragment();
                            final Bundle args = new Bundle();
                            // The card list is opened with position 1 in its arguments.
                            args.putInt("position", 1);
                            fragment.setArguments(args);
                            showFragment(fragment, getString(R.string.cards));
                        }
                    });
                    noTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
        cardSpinner.setAdapter(adapter);

        // Each selection overwrites both fields with the selected card's decrypted stored values,
        // replacing anything the user typed for the previous card.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                final CardRoom card = (CardRoom) adapterView.getItemAtPosition(i);
                // Stored values pass through decryptSecureValue before display. The pay flow
                // passes typed values through encryptSecureValue before storing them on the card.
                cvv2Field.setText(AppUtils.decryptSecureValue(card.getCvv2()));
                expDateField.setText(AppUtils.decryptSecureValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Called by the SMS receiver with the extracted code. The code replaces whatever is in the PIN
     * field and is written to the debug log.
     */
    @Override
    public void onTextEntered(final String code) {
        assert pinField != null;
        pinField.setText(code);
        AppUtils.logDebug("sms code charity = " + code);
    }

    /**
     * Copies the array into a mutable list for the adapter and selects the first entry, so a
     * charity is selected as soon as the list has one.
     */
    public void loadCharities(final CharityInfoBean[] charities) {
        AppUtils.logDebug("setcharities2");
        List<CharityInfoBean> charityInfoBeans = new ArrayList<>();
        charityInfoBeans.addAll(Arrays.asList(charities));
        CharityInfoAdapter adapter = new CharityInfoAdapter(getActivity(), R.layout.row_spinner, charityInfoBeans);
        charitySpinner.setAdapter(adapter);
        charitySpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_charity_card, container, false);
        // A new receiver is built each time the view is created. onResume registers it and onPause
        // unregisters it.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);

        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);


        charitySpinner = (AnsarSpinnerView) rootView.findViewById(R.id.charity_spinner);
        amountField = (AnsarEditTextView) rootView.findViewById(R.id.amount);
        payButton = (AnsarButton) rootView.findViewById(R.id.button);
        cardSpinner = (AnsarSpinnerView) rootView.findViewById(R.id.card_spinner);
        pinField = (AnsarEditTextView) rootView.findViewById(R.id.pin);
        cvv2Field = (AnsarEditTextView) rootView.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) rootView.findViewById(R.id.expdate);
        dynamicPassButton = (AnsarButtonDynamicPass) rootView.findViewById(R.id.dynamicPass);

        charitySpinner.setIcon(R.drawable.charity);
        charitySpinner.setText(getString(R.string.to_charity));

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        // The PIN field is masked and takes digits only. Pay requires at least 5 characters in it.
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);

        cvv2Field.setContextDisabled(true);

        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // Caps CVV2 at four characters. Pay rejects fewer than three, so three- and four-digit
        // codes pass.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        // Before the expiry is stored, the pay flow passes its text through extractDigits and then
        // encrypts it.
        expDateField.enableDateInput();

        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.enableAmountInput();
        // The amount is displayed in a human-readable form. Both the password request and the
        // payment strip commas before sending, so "1,500,000" is sent as "1500000".
        amountField.setHumanReadable(true);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the disabled button does nothing.
                if(!dynamicPassButton.isEnabled()) return;
                // The password request carries the amount and the charity title, so the amount is
                // checked first and a missing card or charity returns below without a message.
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                if (card == null || charitySpinner.getSelectedItem() == null)
                    return;
                String charityTitle = ((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle();

                // onSuccess shows its confirmation directly, while onError posts its message
                // through TaskRunner.runOnUiThread.
                final DynamicPassCallback dynamicPassCallback = new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(final ServiceException exception) {
                        TaskRunner.runOnUiThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                            }
                        });

                    }
                };

                // Sends the selected card, the comma-free amount, the PAYMENT type and the TEXT
                // parameter name as strings, the charity title, the callback and a false flag.
                dynamicPassButton.requestDynamicPass(card, amountField.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(), charityTitle, dynamicPassCallback, false);


            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!payButton.isEnabled()) return;


                // Checks run in a fixed order: CVV2 of at least 3 characters, non-empty expiry,
                // PIN of at least 5, non-empty amount. The first failure marks its field and
                // stops, so each press shows only one error.
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }

                if (expDateField.getText().length() <= 0) {
                    expDateField.setError(getString(R.string.error_empty));
                    return;
                }

                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                // The button shows a loading state while the dialog is open. Every exit below
                // (missing selection, cancel, confirm) calls showIcon to restore it.
                payButton.showLoadingKeepText();

                final Dialog confirmDialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView fromTextView = (AnsarTextView) confirmDialog2.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = (AnsarTextView) confirmDialog2.findViewById(R.id.toTextView);
                final AnsarTextView amount = (AnsarTextView) confirmDialog2.findViewById(R.id.amount);
                final AnsarButton returnButton = (AnsarButton) confirmDialog2.findViewById(R.id.returnButton);
                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setText(getString(R.string.cancel));
                LinearLayout chkLayout = (LinearLayout)confirmDialog2.findViewById(R.id.saveCardLayout);
                CheckBox saveCardCheckBox = (CheckBox) confirmDialog2.findViewById(R.id.checkBox);
                saveCardCheckBox.setChecked(false);
                // The save-card option is unchecked and hidden, so this flow never offers it.
                chkLayout.setVisibility(View.GONE);

                CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                // With no card or charity selected, the dialog is dismissed and the button is
                // restored before anything is shown.
                if (card == null || charitySpinner.getSelectedItem() == null) {
                    AppUtils.dismissDialog(getActivity());
                    payButton.showIcon();
                    return;
                }

                fromTextView.setText(card.getPan());
                toTextView.setText(((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle());
                // The amount is shown exactly as typed, commas included, followed by the currency
                // string.
                amount.setText(amountField.getText() + " " + CharityCardFragment.this.getString(R.string.rial));

                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                final AnsarButton submitButton = (AnsarButton) confirmDialog2.findViewById(R.id.submitButton);
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setText(getString(R.string.confirm));

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!submitButton.isEnabled()) return;

                        // Restores the pay button and moves the loading state onto the confirm
                        // button, which stays loading until the request fails or the dialog
                        // closes.
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {
                                // Spinner selections and field texts are read again when the task
                                // runs, not taken from the values shown in the dialog.
                                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                                // The typed CVV2 and the digits of the expiry are encrypted into
                                // the in-memory card object. The database is updated only after a
                                // successful payment, so a failure leaves the stored row
                                // unchanged.
                                card.setCvv2(AppUtils.encryptSecureValue(cvv2Field.getText()));
                                card.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateField.getText())));

                                String charityId = ((CharityInfoBean) charitySpinner.getSelectedItem()).getChrId();
                                String charityTitle = ((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle();

                                try {
                                    // Returns a Pair whose second element is the list shown in the
                                    // report dialog. A ServiceException skips the success path and
                                    // goes to the catch below.
                                    final Pair report = BankService.getInstance(getActivity()).payCharityByCard(charityId, amountField.getText().replaceAll(",", ""),
                                            card, pinField.getText(), charityTitle);

                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The confirmation dialog is dismissed before the
                                            // report dialog is created.
                                            AppUtils.dismissDialog(getActivity());

                                            final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) report.second);

                                            // Clears all four inputs and resets the password
                                            // button after each successful payment.
                                            pinField.setText("");
                                            cvv2Field.setText("");
                                            expDateField.setText("");
                                            amountField.setText("");
                                            dynamicPassButton.reset();

                                            // Persist the card's updated CVV2 and expiry date.
                                            final HamrahBankAnsarApplication application = HamrahBankAnsarApplication.getInstance();
                                            // Runs inside the runnable handed to
                                            // TaskRunner.runOnUiThread, after the report dialog is
                                            // set up.
                                            application.getDatabase().cardDao().update(card);
                                        }
                                    });

                                } catch (final ServiceException exception) {
                                    // On failure the confirmation dialog stays open. Its message
                                    // is shown and both dialog buttons are usable again, so the
                                    // user can retry or cancel.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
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
        setBackHandler(null);

        clearActionItems();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so the receiver only delivers codes while the
        // fragment is in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
