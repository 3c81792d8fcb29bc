/*
 * Runs a card-to-card transfer screen: the user picks or scans a source and a destination card,
 * enters amount, PIN, CVV2 and expiry, and confirms in two server round trips. The confirm button
 * validates the input and calls submitCardOwner on a background task to get the destination's
 * owner name. It then shows a confirmation dialog whose submit button calls transferCardToCard and
 * opens a shareable report. Supported source prefixes load in the background when the view is
 * created and gate the first step. While resumed, an SMS receiver writes received codes into the
 * PIN field, and a separate button asks the server for a dynamic password.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardNumberAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.CardNumberBean;
import com.ellevio.mobilebankansar.model.CardNumbersBean;
import com.ellevio.mobilebankansar.model.CardServiceCardOwnerBean;
import com.ellevio.mobilebankansar.model.CardServiceCardToCardBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the TextEnteredListener of its own SMSCodeReceiver, so onTextEntered is where received
 * codes arrive. All view fields are bound in onCreateView and are null before it runs.
 */
public final class CardServiceCardToCardFragment extends BaseFragment implements TextEnteredListener {

    /**
     * Created and configured in onCreateView, registered in onResume and unregistered in onPause,
     * so it listens only between those two calls. onCreateView must have run before onResume uses
     * it.
     */
    private SMSCodeReceiver smsReceiver;
    private AnsarCardFavoriteEditTextView fromCardField;
    private AnsarCardFavoriteEditTextView destCardField;
    private AnsarEditTextView amountField;
    private AnsarButton confirmButton;
    private AnsarEditTextView pinField;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Source card prefixes, filled by loadCardNumbers on the UI thread. The confirm handler
     * accepts a source whose digits start with any entry. While the list is empty, such as before
     * loading ends or after a failed load, that check is skipped.
     */
    private List<String> cardNumbers = new ArrayList<>();
    private RecyclerView cardsList;
    /**
     * Chooses which field a scan result fills: true for the source, false for the destination.
     * Each scan icon sets it just before asking for camera permission, and onActivityResult reads
     * it when the scan returns.
     */
    private boolean scanningSource = true;

    /**
     * Matches the system broadcast for incoming SMS and is passed with smsReceiver to
     * registerReceiver in onResume.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Stores the destination card as a favorite, with the owner name returned by submitCardOwner,
     * unless a lookup by this number returns any row. saveSourceFavorite uses the same lookup, so
     * a number already saved as a source is not saved again as a destination, and the reverse also
     * holds. Called from the transfer's background task only when the save checkbox is ticked.
     */
    private void saveDestinationFavorite(String cardNumber, String ownerName) {
        List<FavoriteRoom> hasFav = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().
                selectCardServiceCardsByNumber(cardNumber);
        if (hasFav.size() <= 0) {
            AppUtils.logDebug("is Save des = true");
            FavoriteRoom favRoom = new FavoriteRoom(cardNumber, ownerName, "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
            // src false marks this row as a destination entry; saveSourceFavorite sets true on a
            // row of the same type.
            favRoom.setSrc(false);
            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favRoom);
            destCardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_DEST_CARD);
        }
    }

    /**
     * Saves the source card number as a favorite with an empty owner name after each successful
     * transfer, skipping it when the number already has a row. It runs on the transfer's
     * background task, so these database calls happen off the UI thread.
     */
    private void saveSourceFavorite(String cardNumber) {
        List<FavoriteRoom> hasFav = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().
                selectCardServiceCardsByNumber(cardNumber);
        if (hasFav.size() <= 0) {
            AppUtils.logDebug("is Save ser = true");
            FavoriteRoom favRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
            favRoom.setSrc(true);
            HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favRoom);
            fromCardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
        }
    }

    /**
     * Asks the server for a dynamic password for a transfer from the source card to the
     * destination. Only the destination is validated here. The button's click handler checks
     * source and amount before calling it, while the call from onActivityResult gets only these
     * checks. Spaces are stripped from both card numbers and commas from the amount, so a
     * displayed "1,500,000" is sent as "1500000".
     */
    private void requestDynamicPass() {
        if (destCardField.getValue().length() <= 0) {
            destCardField.setError(getString(R.string.error_empty));
            return;
        }
        // A valid number is a 19-character field value, spaces included; the spaces are removed
        // before sending.
        if (destCardField.getValue().length() != 19) {
            destCardField.setError(getString(R.string.error_invalid_card_number));
            return;
        }
        final String destCardNumber = destCardField.getValue().replace(" ", "");
        dynamicPassButton.requestDynamicPass(fromCardField.getValue().replaceAll(" ", ""),
                amountField.getText().replaceAll(",", ""),
                DynamicPassType.TRANSFER_TO.toString(),
                OTPParameterType.PAN.name(),
                destCardNumber, new DynamicPassCallback() {
                    // Success only shows a titled message; the code itself is not read or filled
                    // in here.
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                    }

                    @Override
                    public void onError(final ServiceException e) {
                        // The error message is posted through runOnUiThread, so it is shown on the
                        // UI thread whatever thread the callback runs on.
                        TaskRunner.runOnUiThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                            }
                        });
                    }
                }, true);
    }

    /**
     * Sets the screen title 100 ms later through a Handler on the calling thread's looper, rather
     * than during onCreateView itself.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    /**
     * Fetches the prefix list on a background task and, back on the UI thread, fills cardNumbers
     * and the horizontal card strip from the first result only. An empty array or a null list
     * leaves both untouched, which turns off the prefix check in the confirm handler. Service
     * errors are logged and shown as a message.
     */
    private void loadCardNumbers() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final CardNumbersBean[] result = BankService.from(getActivity()).getCardNumbers();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (result.length > 0 && result[0].getPubSrvCardNumberRes() != null) {
                                for (CardNumberBean card : result[0].getPubSrvCardNumberRes()) {
                                    // addAll appends, so a second load would add to what an
                                    // earlier one left; this screen calls loadCardNumbers once,
                                    // from onCreateView.
                                    cardNumbers.addAll(Arrays.asList(card.getCardNumber()));
                                }
                                // The last argument, true, reverses the layout, so items are
                                // placed starting from the far end of the horizontal row.
                                cardsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
                                CardNumberAdapter adapter = new CardNumberAdapter(getActivity(), R.layout.cell_card_number, result[0].getPubSrvCardNumberRes());
                                cardsList.setAdapter(adapter);
                            }
                        }
                    });
                } catch (final ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the card scanner with request code 51234. onActivityResult recognises the result
     * through CardScanner.isScanRequest rather than by comparing this number. The host activity
     * must be an AppCompatActivity, because it is cast to one.
     */
    public void startCardScan() {
        Intent scanIntent = CardScanner.createScanIntent((android.support.v7.app.AppCompatActivity) getActivity());
        startActivityForResult(scanIntent, 51234);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks are independent: request code 100 with RESULT_OK re-requests the dynamic
        // password, and a scan result fills one card field.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestDynamicPass();
        }

        if (CardScanner.isScanRequest(requestCode)) {
            // A cancelled scan shows an error only when the scanner set its error extra; a plain
            // cancel, or one without data, shows nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScanResult result = CardScanner.parseScanResult(data);
                // Only a 16-character scan is used; any other length is dropped without a message.
                // For example, a 16-digit scan while scanningSource is true goes to fromCardField
                // as raw digits through setSelection.
                if (result.cardNumber.length() == 16) {
                    if (scanningSource) {
                        fromCardField.setSelection(result.cardNumber);
                    } else {
                        destCardField.setSelection(result.cardNumber);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra(CardScanner.EXTRA_ERROR, false)) {
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), 1);
            }
        }
    }

    // Fills the PIN field with the one-time code received by SMS.
    @Override
    public void onTextEntered(String code) {
        assert pinField != null;
        pinField.setText(code);
        AppUtils.logDebug("sms code card service cart to card = " + code);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The superclass handles the result first, then CameraPermissionRequester gets it together
        // with this fragment.
        CameraPermissionRequester.handleCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds and configures each input, wires the dynamic-password,
        // confirm and scan buttons, and starts loading prefixes. Each click handler reads field
        // values when it runs, so nothing entered here is cached.
        View view = inflater.inflate(R.layout.fragment_card_service_card_to_card, container, false);
        showTitleDelayed(getString(R.string.card_services_tab10));

        // Configured here but registered only in onResume. Its listener is this fragment, and it
        // is set for SMS_OTP codes.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        fromCardField = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_spinner);
        amountField = (AnsarEditTextView) view.findViewById(R.id.amount);
        confirmButton = (AnsarButton) view.findViewById(R.id.button);
        pinField = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Field = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) view.findViewById(R.id.expdate);
        destCardField = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_dest_edittext);
        cardsList = (RecyclerView) view.findViewById(R.id.cardsList);
        dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);

        // The destination starts as a plain card field and switches to the card-service
        // destination type only after saveDestinationFavorite inserts a row. The source starts
        // with the card-service type.
        destCardField.setIcon(R.drawable.card_detail);
        destCardField.setText(getString(R.string.dest_card));
        destCardField.showInfo();
        destCardField.setType(AnsarFavoriteEditText.TYPE_CARD);

        fromCardField.setIcon(R.drawable.card_detail);
        fromCardField.setText(getString(R.string.from_card));
        fromCardField.showInfo();
        fromCardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        amountField.enableAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is shown with grouped digits, so every later read strips commas or all
        // non-digits before sending.
        amountField.setHumanReadable(true);

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        pinField.setContextDisabled(false);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // CVV2 is capped at 4 characters here, and the confirm handler needs at least 3.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();
        // Starts at "0000", which already passes the non-empty expiry check on confirm; non-digits
        // are stripped before the value is sent.
        expDateField.setText("0000");

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled()) {
                    return;
                }
                // The source must be non-empty and 19 characters, and the amount non-empty, before
                // requestDynamicPass checks the destination.
                if (fromCardField.getValue().length() <= 0) {
                    fromCardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (fromCardField.getValue().length() != 19) {
                    fromCardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }
                requestDynamicPass();
            }
        });

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!confirmButton.isEnabled()) {
                    return;
                }
                if (fromCardField.getValue().length() <= 0) {
                    fromCardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (fromCardField.getValue().length() != 19) {
                    fromCardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                // Spaces are removed before the prefix test, so a source whose digits begin with
                // any listed prefix passes. With an empty cardNumbers list, every source passes.
                String fromCard = fromCardField.getValue().replace(" ", "");
                if (cardNumbers.size() != 0) {
                    boolean found = false;
                    for (String card : cardNumbers) {
                        if (fromCard.startsWith(card)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        fromCardField.setError(getString(R.string.error_from_card_not_supported));
                        return;
                    }
                }
                // The remaining checks run in a fixed order and stop at the first failure:
                // destination empty or not 19 characters, CVV2 shorter than 3, expiry empty, PIN
                // shorter than 5, amount empty. Each failure sets an error on that one field only.
                if (destCardField.getValue().length() <= 0) {
                    destCardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (destCardField.getValue().length() != 19) {
                    destCardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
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
                // Taken now with spaces removed and captured by the background task and the
                // dialog, so editing the field later does not change the number that is confirmed
                // and transferred.
                final String destCardNumber = destCardField.getValue().replace(" ", "");
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }
                // The button shows loading until one of the branches below calls showIcon on the
                // UI thread.
                confirmButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Field values are read when the background task runs. CVV2 and expiry
                        // keep digits only, with every non-digit character removed.
                        final String fromNumber = fromCardField.getValue().replaceAll(" ", "");
                        CardServiceCardOwnerBean bean = new CardServiceCardOwnerBean(fromNumber,
                                pinField.getText(), cvv2Field.getText().replaceAll("[^\\d]", ""),
                                expDateField.getText().replaceAll("[^\\d]", ""),
                                destCardNumber);
                        try {
                            // The returned string is shown as the destination name in the dialog
                            // and is stored as the owner name if the destination is saved as a
                            // favorite.
                            final String ownerName = BankService.from(getActivity()).submitCardOwner(bean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    final Dialog dialog = AppUtils.createDialog(getActivity(),
                                            R.layout.dialog_confirm_with_bank, false);
                                    AnsarTextView fromNumberField = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
                                    AnsarTextView toCardNumberField = (AnsarTextView) dialog.findViewById(R.id.toTextView);
                                    final AnsarTextView toNameField = (AnsarTextView) dialog.findViewById(R.id.toNameTextView);
                                    AnsarTextView amountField = (AnsarTextView) dialog.findViewById(R.id.amount);
                                    AnsarTextView bankNameView = (AnsarTextView) dialog.findViewById(R.id.bank_name);
                                    ImageView bankLogoView = (ImageView) dialog.findViewById(R.id.bank_logo);
                                    LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                    AnsarTextView saveLabel = (AnsarTextView) dialog.findViewById(R.id.save_card);
                                    saveLabel.setText(getString(R.string.add_to_selected_destination));

                                    List<FavoriteRoom> favList = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().
                                            selectCardServiceCardsByNumber(destCardNumber);
                                    List<ContactDetailRoom> contactList = HamrahBankAnsarApplication.getInstance().getDatabase().
                                            contactDetailDao()
                                            .selectByValue(AppUtils.groupIntoFives(destCardNumber));

                                    // The save option is hidden when the destination already
                                    // exists as a card-service favorite, or, after grouping with
                                    // groupIntoFives, as a contact detail value. The checkbox then
                                    // stays unchecked, so the transfer saves no destination.
                                    if (favList.size() > 0 || contactList.size() > 0) {
                                        saveCardLayout.setVisibility(View.GONE);
                                    }

                                    final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
                                    checkBox.setChecked(false);
                                    // A one-element array lets the row's click listener change
                                    // state that a captured local cannot. Each tap flips it and
                                    // copies it into the checkbox, and the transfer later reads
                                    // checkBox.isChecked().
                                    final boolean[] checkedHolder = {false};

                                    saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkedHolder[0] = !checkedHolder[0];
                                            checkBox.setChecked(checkedHolder[0]);
                                        }
                                    });

                                    // A null bank name shows the unknown label and leaves the logo
                                    // unset; otherwise the name gets a fixed prefix and its logo
                                    // is loaded.
                                    String bankName = AppUtils.getBankNameFromCard(destCardNumber);
                                    if (bankName == null) {
                                        bankNameView.setText(getString(R.string.unknown));
                                    } else {
                                        bankNameView.setText("بانک " + bankName);
                                        bankLogoView.setImageResource(AppUtils.getBankLogo(bankName));
                                    }


                                    // Both numbers are shown regrouped by groupIntoFives from
                                    // their space-free form.
                                    fromNumberField.setText(AppUtils.groupIntoFives(fromNumber));
                                    toCardNumberField.setText(AppUtils.groupIntoFives(destCardNumber));
                                    toNameField.setText(ownerName);

                                    // The dialog declares its own local amountField, which hides
                                    // the input field of the same name, so the input is reached
                                    // through CardServiceCardToCardFragment.this. The text keeps its display
                                    // grouping, for example "1,500,000" followed by the rial
                                    // label.
                                    amountField.setText(CardServiceCardToCardFragment.this.amountField.getText() + " " + getString(R.string.rial));

                                    final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.attr.background_rect11);
                                    returnButton.setText(getString(R.string.cancel));
                                    // Cancel only dismisses through AppUtils.dismissDialog with no
                                    // server call; the entered fields keep their values.
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setText(getString(R.string.confirm));
                                    final AnsarButton finalSubmitButton = submitButton;
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            // Clicks while the button is disabled are ignored;
                                            // showLoadingKeepText runs before the background task
                                            // starts.
                                            if (!finalSubmitButton.isEnabled()) {
                                                return;
                                            }
                                            finalSubmitButton.showLoadingKeepText();

                                            TaskRunner.runInBackground(new BackgroundTask() {
                                                @Override
                                                public void run() {
                                                    // The source and all card fields are read again here
                                                    // instead of reusing the owner-lookup values, so the
                                                    // transfer sends whatever the fields hold at submit
                                                    // time; only destCardNumber and ownerName come from
                                                    // the first step. The amount keeps digits only, so
                                                    // "1,500,000" becomes "1500000".
                                                    final String fromNumber = fromCardField.getValue().replaceAll(" ", "");
                                                    try {
                                                        CardServiceCardToCardBean bean = new CardServiceCardToCardBean(fromNumber,
                                                                pinField.getText(), cvv2Field.getText().replaceAll("[^\\d]", ""),
                                                                expDateField.getText().replaceAll("[^\\d]", ""),
                                                                CardServiceCardToCardFragment.this.amountField.getText().replaceAll("[^\\d]", ""), destCardNumber);
                                                        // The name passed is the text currently in the
                                                        // dialog's name view. result.second is later cast to
                                                        // a raw List for the share report.
                                                        final Pair result = BankService.from(
                                                                getActivity()).transferCardToCard(bean, toNameField.getText().toString());
                                                        // Favorites are written only after
                                                        // transferCardToCard returns without throwing, so a
                                                        // failed transfer saves nothing.
                                                        saveSourceFavorite(fromNumber);

                                                        if (checkBox.isChecked()) {
                                                            saveDestinationFavorite(destCardNumber, ownerName);
                                                        }
                                                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The confirmation dialog is dismissed before the
                                                                // report dialog is built. Every input is then
                                                                // cleared, including expiry, which no longer holds
                                                                // its starting "0000".
                                                                AppUtils.dismissDialog(getActivity());
                                                                final Dialog reportDialog = AppUtils.createDialog(getActivity(),
                                                                        R.layout.dialog_report3, true);
                                                                AppUtils.setupShareDialog(getActivity(), reportDialog, (List) result.second);
                                                                // Returning true consumes every key; only BACK
                                                                // dismisses, through AppUtils.dismissDialog.
                                                                reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                                        if (i == KeyEvent.KEYCODE_BACK) {
                                                                            AppUtils.dismissDialog(getActivity());
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                destCardField.clearText();
                                                                fromCardField.clearText();
                                                                pinField.setText("");
                                                                cvv2Field.setText("");
                                                                expDateField.setText("");
                                                                CardServiceCardToCardFragment.this.amountField.setText("");
                                                            }
                                                        });
                                                    } catch (final ServiceException e) {
                                                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // On failure the dialog stays open with its submit
                                                                // button restored and the cancel button enabled, so
                                                                // the user can retry or cancel with the same values.
                                                                finalSubmitButton.showIcon();
                                                                returnButton.setEnabled(true);
                                                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });

                                }
                            });
                        } catch (final ServiceException e) {
                            // A failed owner lookup is logged and its message shown; no dialog
                            // opens, and the confirm button returns to its icon.
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                    confirmButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        // Starts the prefix load after all handlers exist; until it finishes, the confirm handler
        // skips the prefix check.
        loadCardNumbers();
        clearActionItems();
        // Back shows a new CardServiceFragment titled with the card services string.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });

        ImageView scanCard = (ImageView) view.findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two scan icons differ only in this flag; the permission request and the scan
                // that follows are shared.
                scanningSource = true;
                CameraPermissionRequester.requestCameraPermission(CardServiceCardToCardFragment.this);
            }
        });

        ImageView scanCardDes = (ImageView) view.findViewById(R.id.scan_card_des);
        scanCardDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanningSource = false;
                CameraPermissionRequester.requestCameraPermission(CardServiceCardToCardFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each pause removes the receiver that the
        // matching resume added.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the receiver created in onCreateView with the SMS filter each time the
        // fragment resumes.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
