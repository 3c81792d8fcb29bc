/*
 * Transfers money from one of the user's chosen cards to a deposit, which is either one of their
 * own chosen deposits or a number typed by hand. onRefresh fills the card and deposit spinners
 * from the local database and offers to open another screen when either list is empty. The
 * dynamic-pass button validates the destination, amount and card, notifies an optional SMS
 * listener and requests a one-time password. The confirm button runs a two-step transfer on a
 * background thread: a first BankService call whose reply supplies the recipient name for a
 * confirmation dialog, then a second call on submit. After a successful submit, a report dialog
 * can save the destination as a contact and the form is cleared.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.callback.SmsCodeListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

/**
 * Every view field below is assigned in onCreateView, and onRefresh and all click handlers read
 * those fields, so none of them may run before the view is created.
 */
public final class CardToDepositFragment extends MainBaseFragment implements Refreshable {

    private AnsarSpinnerView cardSpinner;
    private AnsarSpinnerView depositSpinner;
    private SegmentedGroup typeGroup;
    private AnsarEditTextView amountField;
    private AnsarButton confirmButton;
    private AnsarEditTextView pinField;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    /**
     * Destination used when the 'to others' segment is checked; depositSpinner takes its place
     * when the 'to me' segment is checked.
     */
    private AnsarDepositFavoriteEditTextView depositDestField;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Optional listener; while it is null the dynamic-pass request still goes ahead, with nobody
     * notified.
     */
    private SmsCodeListener smsListener;
    /**
     * Holds the recipient name from the first service reply so the contact-saving callback can
     * still use it after the confirmation dialog is gone; it stays empty until such a dialog is
     * filled.
     */
    private String recipientName = "";

    @Override
    public void onRefresh() {

        // When both spinners already have adapters the database is not read again, so repeated
        // refreshes keep the current lists and selections.
        if ((depositSpinner.getSpinner().getAdapter() != null) && (cardSpinner.getSpinner().getAdapter() != null)) {
            // Data should already be populated
            return;
        }

        // Chosen deposits feed the 'to me' spinner; the adapter below is installed even when the
        // list is empty, and the dialog is skipped only when there is no activity.
        List<DepositRoom> chosen = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        if (chosen.size() == 0 && getActivity() != null) {
            // The dialog is built on the UI thread through TaskRunner; its yes button closes it
            // and opens the deposits screen, and its no button only closes it.
            TaskRunner.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog toastDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView) toastDialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                    ((AnsarTextView) toastDialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                    final AnsarTextView yesButton = (AnsarTextView) toastDialog.findViewById(R.id.yes);
                    yesButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    final AnsarTextView noButton = (AnsarTextView) toastDialog.findViewById(R.id.no);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        // The last constructor argument is null for this adapter; each row uses the row_spinner
        // layout.
        DepositArrayAdapter depositAdapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, chosen, null);
        depositSpinner.setAdapter(depositAdapter);

        // Same empty-state handling for cards, except that yes opens the cards screen with
        // 'position' 1 instead of the deposits screen with 2.
        List<CardRoom> chosenCards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
        if (chosenCards.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog toastDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView) toastDialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((AnsarTextView) toastDialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    final AnsarTextView yesButton = (AnsarTextView) toastDialog.findViewById(R.id.yes);
                    yesButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    final AnsarTextView noButton = (AnsarTextView) toastDialog.findViewById(R.id.no);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            CardsTabFragment cardsTabFragment = new CardsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsTabFragment.setArguments(bundle);
                            showFragment(cardsTabFragment, getString(R.string.cards));
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // The card list is installed even when empty; the confirm and dynamic-pass handlers then
        // stop at their card-selection check.
        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, chosenCards);
        cardSpinner.setAdapter(adapter);

        // Each selection copies the stored CVV2 and expiry of the chosen card into the form and
        // overwrites anything typed there, so a user who edits these fields must do it after
        // choosing the card.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Get the selected card
                CardRoom selectedCard = (CardRoom) adapterView.getItemAtPosition(i);
                // Stored values pass through decryptSecureValue for display. The confirm task
                // writes the typed values back through encryptSecureValue.
                cvv2Field.setText(AppUtils.decryptSecureValue(selectedCard.getCvv2()));
                // The expiry is shown in the form exactly as decryptSecureValue returns it.
                expDateField.setText(AppUtils.decryptSecureValue(selectedCard.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Only read when the dynamic-pass button is tapped, so the listener may be set before or after
     * the view exists.
     */
    public void setListener(SmsCodeListener listener) {
        smsListener = listener;
    }

    /**
     * pinField is assigned only in onCreateView, so this must be called after the view exists; an
     * earlier call finds a null field.
     */
    public void setPin(String pin) {
        assert pinField != null;
        pinField.setText(pin);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get views
        View view = inflater.inflate(R.layout.fragment_transfer_card_to_deposit, container, false);
        // Every lookup must finish before onRefresh runs at the end of this method, because
        // onRefresh and the listeners use these fields.
        cardSpinner = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        depositSpinner = (AnsarSpinnerView) view.findViewById(R.id.deposit_dest);
        typeGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        amountField = (AnsarEditTextView) view.findViewById(R.id.amount);
        confirmButton = (AnsarButton) view.findViewById(R.id.button);
        pinField = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Field = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) view.findViewById(R.id.expdate);
        depositDestField = (AnsarDepositFavoriteEditTextView) view.findViewById(R.id.deposit_dest_edittext);
        // The dynamic-pass button both requests the code and is reset after a successful transfer.
        dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);

        // setup views
        depositDestField.setIcon(R.drawable.deposit_detail_number);
        depositDestField.setText(getString(R.string.dest_deposit));
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        // The deposit spinner and the free-text field share the destination label; only one of
        // them is visible at a time.
        depositSpinner.setInfo(getString(R.string.dest_deposit));

        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        // The amount is shown human-readable with thousands separators, which is why every reader
        // strips commas before use, for example '1,250,000' becomes '1250000'.
        amountField.enableAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.setHumanReadable(true);

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        // The PIN field passes false here, while the CVV2 field below passes true.
        pinField.setContextDisabled(false);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // At most 4 characters; because the confirm handler rejects fewer than 3, only 3 or 4
        // characters get through.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        // Date-style input; before encryption, extractDigits keeps only the digits of this text.
        expDateField.enableDateInput();

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));

        // listen to radio group values
        typeGroup.check(R.id.toOthers);
        // The check above runs before this listener is attached, so the listener does not fire for
        // the initial 'to others' state and the starting visibility comes from the layout; each
        // later switch shows exactly one of the free-text field and the deposit spinner.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.toMe:
                        depositDestField.setVisibility(View.GONE);
                        depositSpinner.setVisibility(View.VISIBLE);
                        break;
                    case R.id.toOthers:
                        depositDestField.setVisibility(View.VISIBLE);
                        depositSpinner.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // set up dynamic pass button
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the button reports itself disabled.
                if (!dynamicPassButton.isEnabled()) return;
                String destName = "";

                // The destination is the typed value for 'to others' or the selected deposit's
                // number for 'to me'; with no deposit selected it stays empty and the
                // empty-destination message follows.
                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    destName = depositDestField.getValue();
                } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    destName = depositSpinner.getSelectedItem() != null ? ((DepositRoom) depositSpinner.getSelectedItem()).getNumber() : "";
                }

                final String finalDestName = destName;
                // The cleaned value is only tested for emptiness here, and finalDestName, not this
                // value, goes into the dynamic-pass request.
                final String censored = finalDestName.replace("[^\\d]", "");

                if (censored == null || censored.length() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                    return;
                }

                // validate amount
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                // Checks run in the order destination, amount, card; the first failure shows its
                // message and returns, so each tap reports at most one error.
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }

                // notify the SMS code listener
                if(smsListener != null) {
                    // The listener hears of the request before the network call is made, with the
                    // SMS OTP code type and the card-to-deposit transaction type.
                    smsListener.onSmsCodeRequested(SMSCodeType.SMS_OTP, SMSCodeTransactionType.CARD_TO_DEPOSIT);
                }

                // request the dynamic pass
                CardRoom selectedCard = (CardRoom) cardSpinner.getSelectedItem();
                // Commas are removed here; for example '500,000' is sent as '500000'.
                String amount = amountField.getText().replaceAll(",","");
                // The request carries the selected card, the plain amount, the transfer type and
                // the destination tagged as a deposit number; the final argument is false.
                dynamicPassButton.requestDynamicPass(selectedCard, amount, DynamicPassType.TRANSFER_TO.toString(),
                        OTPParameterType.DEPOSIT_NUMBER.name(), finalDestName, new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                // success, inform the user
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ServiceException exception) {
                                // The service error message is posted to the UI thread through
                                // TaskRunner before it is shown.
                                TaskRunner.runOnUi(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // set on transfer click
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the button reports itself disabled.
                if (!confirmButton.isEnabled()) return;

                // validate input
                if (cvv2Field.getText().length() < 3) {
                    // Confirm checks more than the dynamic-pass button does: a CVV2 of at least 3
                    // characters, a non-empty expiry and a PIN of at least 5 characters, all
                    // before the shared destination, amount and card checks.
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

                String destName = "";
                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    destName = depositDestField.getValue();
                } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    destName = depositSpinner.getSelectedItem() != null ? ((DepositRoom) depositSpinner.getSelectedItem()).getNumber() : "";
                }

                final String finalDestName = destName;
                // Unlike in the dynamic-pass handler, this cleaned value is what both BankService
                // calls receive as the destination, while finalDestName is only displayed and
                // saved as the contact detail.
                final String censored = finalDestName.replace("[^\\d]", "");

                if (censored == null || censored.length() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                    return;
                }

                // validate amount
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }

                // change button to loading indicator
                confirmButton.showLoadingKeepText();

                // create the task and run it
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {

                        // apply the entered card values before executing the transaction
                        final CardRoom selectedCard = (CardRoom) cardSpinner.getSelectedItem();
                        // The typed CVV2 and expiry overwrite the fields of the CardRoom object
                        // taken from the spinner, passed through encryptSecureValue first, so both
                        // service calls below send these values.
                        selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2Field.getText()));
                        selectedCard.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateField.getText())));
                        // The PIN and the amount are captured once here and reused unchanged by
                        // the submit step, even if the fields are edited while the dialog is open.
                        final String pin = pinField.getText();
                        // Same comma stripping as in the dynamic-pass request, so both requests
                        // carry identical amount text.
                        final String amount = amountField.getText().replaceAll(",",""); // remove thousands separators

                        try {
                            // The first call passes true and an empty name; element 2 of the
                            // String[] in its first value is the recipient name shown for
                            // confirmation before any second call.
                            final Pair data =
                                    BankService.getInstance(getActivity()).cardToDeposit(selectedCard, false, censored, amount, pin, true, "");
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // go back to idle icon
                                    confirmButton.showIcon();

                                    // show a confirmation dialog
                                    final Dialog confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);

                                    // read dialog to get views
                                    AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                                    final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                                    final AnsarTextView toNameTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toNameTextView);
                                    AnsarTextView amountTextView = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
                                    AnsarTextView addCardMessage = (AnsarTextView) confirmDialog.findViewById(R.id.save_card);
                                    addCardMessage.setText(R.string.add_to_favs);
                                    // The save option is wired up but then hidden, and the
                                    // checkbox starts unchecked.
                                    final LinearLayout saveDepositLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
                                    final CheckBox saveOnServer = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
                                    saveOnServer.setChecked(false);
                                    // A one-element array lets the anonymous click listener flip
                                    // the flag while the array reference itself stays final.
                                    final boolean[] saveOnServerValue = new boolean[]{false};
                                    saveDepositLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            saveOnServerValue[0] = !saveOnServerValue[0];
                                            saveOnServer.setChecked(saveOnServerValue[0]);
                                        }
                                    });
                                    saveDepositLayout.setVisibility(View.GONE);

                                    // fill out data
                                    fromTextView.setText(selectedCard.getPan());
                                    toTextView.setText(finalDestName);
                                    // The same element 2 is stored in recipientName just below for
                                    // later contact creation.
                                    toNameTextView.setText(((String[]) data.first)[2]);
                                    recipientName = ((String[]) data.first)[2];
                                    // Shows the amount as typed, separators included, followed by
                                    // the rial label.
                                    amountTextView.setText(amountField.getText() + " " + getString(R.string.rial));

                                    // create cancel button
                                    final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.attr.background_rect11);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancelling only closes the dialog; the form keeps
                                            // its inputs and confirmButton is already back to its
                                            // icon.
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    // create submit button here
                                    final AnsarButton submitButton = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Guards against repeat taps while the submit button
                                            // reports itself disabled.
                                            if (!submitButton.isEnabled()) return;

                                            // change button to loading indicator
                                            submitButton.showLoadingKeepText();

                                            // create the task
                                            TaskRunner.runInBackground(new BackgroundTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The second call passes false and the name shown in
                                                        // the dialog; this data shadows the first reply, and
                                                        // its second value is the list handed to the report
                                                        // dialog.
                                                        final Pair data =
                                                                BankService.getInstance(getActivity()).cardToDeposit(selectedCard, false, censored, amount, pin, false, toNameTextView.getText().toString());
                                                        // Evaluated here on the background thread, before
                                                        // switching to the UI. Own deposits are never
                                                        // offered for contacts. For a typed number, the
                                                        // offer depends on hasContactDetail returning false.
                                                        final boolean canAddToContacts = typeGroup.getCheckedRadioButtonId() != R.id.toMe && !hasContactDetail(finalDestName);
                                                        // Everything inside runs on the UI thread only after
                                                        // the second call returned without an exception.
                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // dynamic pass button is to be reset
                                                                dynamicPassButton.reset();

                                                                // get rid of confirm dialog
                                                                AppUtils.dismissDialog(getActivity());

                                                                // display a newly created dialog which states we were successful
                                                                final Dialog toastDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);

                                                                // The report dialog receives data.second and,
                                                                // through canAddToContacts, whether saving is
                                                                // offered. onRegister adds a new contact named
                                                                // recipientName holding this deposit number,
                                                                // onUnregister attaches the number to an existing
                                                                // contact, and both reset the destination field's
                                                                // type when done.
                                                                AppUtils.setupSaveContactDialog(getActivity(), toastDialog, (List) data.second, canAddToContacts, new CallbackRegistrar() {
                                                                    @Override
                                                                    public void onRegister(DoneCallback yes) {

                                                                        // reset the destination field when done
                                                                        addNewContact(recipientName, ContactDetailRoom.ContactDetailType.DEPOSIT.name(), finalDestName, yes, new DoneCallback() {
                                                                            @Override
                                                                            public void onDone() {
                                                                                depositDestField.resetType();
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onUnregister(DoneCallback no) {

                                                                        // reset the destination field when done
                                                                        attachDetailToContact(ContactDetailRoom.ContactDetailType.DEPOSIT.name(), finalDestName, no, new DoneCallback() {
                                                                            @Override
                                                                            public void onDone() {
                                                                                depositDestField.resetType();
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                                // Back closes this dialog and also calls
                                                                // AppUtils.dismissDialog; every key press returns
                                                                // true, so no key reaches the default handling.
                                                                toastDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            toastDialog.dismiss();
                                                                            AppUtils.dismissDialog(getActivity());
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                // reset input fields
                                                                depositDestField.setText("");
                                                                // The fields are cleared only after a successful
                                                                // submit; on any failure they keep their contents
                                                                // for a retry.
                                                                pinField.setText("");
                                                                cvv2Field.setText("");
                                                                expDateField.setText("");
                                                                amountField.setText("");
                                                            }
                                                        });
                                                    } catch (final ServiceException se) {
                                                        // On submit failure the confirmation dialog stays
                                                        // open, with submit back to its icon and cancel
                                                        // enabled, so the user can retry or leave.
                                                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);

                                                                // restore buttons
                                                                submitButton.showIcon();
                                                                // Keeps the cancel button usable after a failed
                                                                // submit.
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
                        } catch (final ServiceException se) {
                            // If the first call fails, no dialog opens; the confirm button returns
                            // to its icon and the service message is shown.
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Fills the spinners now that every view field has been assigned.
        onRefresh();

        return view;
    }

}
