/*
 * Runs the mobile top-up screen, which pays a fixed charge amount to a mobile number from a card
 * entered, scanned or picked from favorites. onCreateView builds and wires the form. The
 * dynamic-pass button validates the card and mobile number and requests a one-time password. An
 * SMS receiver, registered only while the fragment is resumed, writes an incoming code into the
 * PIN field. The pay button validates every field and then shows a confirmation dialog. Its
 * confirm button runs the top-up on a background task, stores the card as a favorite and posts the
 * report dialog back to the UI thread. Contact and camera access go through
 * CardServicePermissions, and onActivityResult handles the picked contact, the scan result and the
 * dynamic-pass result.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServiceChargeTopupBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceTopupFragment extends BaseFragment implements TextEnteredListener {
    /**
     * Request codes matched in onActivityResult; the card scanner's code is recognised separately
     * through CardScanner.isScanRequest.
     */
    private static final int CONTACTS_RESULT = 1000;
    private static final int DYNAMIC_PASS_RESULT = 100;
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Created in onCreateView, which runs before onResume registers it, so the receiver exists by
     * the time registerReceiver is called.
     */
    private SMSCodeReceiver smsReceiver;
    private AnsarMobileFavoriteEditTextView mobileField;
    private AnsarSpinnerView amountSpinner;
    private AnsarCardFavoriteEditTextView cardField;
    private AnsarEditTextView pinField, cvv2Field, expDateField;
    private AnsarButtonDynamicPass dynamicPassButton;
    private AnsarButton payButton, contactsButton;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so SMS codes are only delivered while this
        // screen is in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    public void onTextEntered(final String code) {
        assert pinField != null;
        pinField.setText(code);
        AppUtils.logDebug("sms code card service top up received");
    }

    // Sets the screen title after a short delay
    private void showTitleDelayed(final String screenTitle) {
        // The Handler binds to the looper of the calling thread, which is the UI thread because
        // onCreateView calls this; the title is applied 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(screenTitle);
            }
        }, 100);
    }

    /**
     * Runs on the background task after a successful top-up. If the database already holds a
     * card-service card with this number, it returns without changes, so repeated payments never
     * add duplicates. Otherwise it inserts a new entry marked as a source card and re-applies the
     * field type.
     */
    private void addCardFavorite(String cardNumber) {
        HamrahBankAnsarApplication app = HamrahBankAnsarApplication.getInstance();
        List<FavoriteRoom> cards = app.getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
        if (cards.size() > 0) return;
        FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        app.getDatabase().favoriteDao().insert(favoriteRoom);
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
    }

    private String[] prefixes = {"0932", "0931", "0934", "092"};

    /**
     * Requires the mobile number to have at least 11 characters and start with "09" before any
     * request is sent. For example, "0912345678" is rejected because it has only 10 characters.
     * The card is sent with its spaces removed, and the amount without separators: "20,000"
     * becomes "20000". The same number is passed as the OTP delivery parameter, typed as MOBILE.
     */
    private void requestDynamicPass() {
        final String number = mobileField.getText();
        if (number.length() < 11) {
            mobileField.setError(getString(R.string.error_mobile_num));
            return;
        }
        if (!number.startsWith("09")) {
            mobileField.setError(getString(R.string.error_mobile_num));
            return;
        }
        dynamicPassButton.requestDynamicPass(cardField.getValue().replaceAll(" ", ""),
                ((String) amountSpinner.getSelectedItem()).replaceAll(",", ""),
                DynamicPassType.PAYMENT.toString(),
                OTPParameterType.MOBILE.name(),
                number, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                    }

                    @Override
                    public void onError(final ServiceException e) {
                        // The error is shown through TaskRunner.runOnUiThread, so the message
                        // reaches the UI thread whichever thread delivers the error.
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
     * Reached from the scan icon when the camera permission is already held, or from
     * CardServicePermissions once it is granted; the result returns through onActivityResult.
     */
    public void startCardScanner() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Intent intent = CardScanner.createScanIntent(activity);
        startActivityForResult(intent, 51234);

    }

    /**
     * Called by CardServicePermissions when the camera is denied and the system can still show a
     * rationale.
     */
    public void showPermissionDeniedMessage() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Called by CardServicePermissions when the camera is denied and the system will not prompt
     * again.
     */
    public void showCameraSettingsDialog() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Picking with the phone content type returns the URI of a phone row, which is what the NUMBER
     * projection in onActivityResult reads. If no activity can handle the intent, nothing happens
     * and no error is shown.
     */
    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, CONTACTS_RESULT);
        }
    }

    /**
     * Contacts counterpart of showPermissionDeniedMessage, shown when a rationale can still be
     * displayed.
     */
    public void showContactsPermissionDenied() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Contacts counterpart of showCameraSettingsDialog, shown when the system will not prompt
     * again.
     */
    public void showContactsSettingsDialog() {
        AppUtils.showPermissionDeniedDialog(getActivity());

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACTS_RESULT && resultCode == Activity.RESULT_OK) {
            try {
                // A pick with no data URI ends the whole method; because the request code here is
                // CONTACTS_RESULT, no later branch would have matched anyway.
                if (data == null || data.getData() == null)
                    return;
                Uri contactUri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                Cursor cursor = getActivity().getContentResolver()
                        .query(contactUri, projection, null, null, null);
                try {
                if (cursor != null && cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberIndex);
                    // Strips everything but digits before the prefix test. For example, "+98 912
                    // 345 6789" becomes "989123456789", starts with "989", and is rewritten as
                    // "09" plus "123456789", giving "09123456789". That has 11 characters, so it
                    // is accepted.
                    number = number.replaceAll("[^\\d]", "");
                    // A number with neither prefix is rejected and the field is reset to the "09"
                    // starting text.
                    if (!number.startsWith("09") && !number.startsWith("989")) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                        mobileField.setText("09");
                    } else {
                        if (number.startsWith("989"))
                            number = "09" + number.substring(3);
                        // The length check runs after normalisation; for example, "0912345" fails
                        // and resets the field.
                        if (number.length() != 11) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                            mobileField.setText("09");
                        } else {
                            mobileField.setText(number);
                        }
                    }
                }
                } finally {
                    // The inner finally closes the cursor even when reading it throws, before the
                    // outer catch logs the exception.
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        // When the activity started with this code returns OK, the OTP request runs again with the
        // current field values.
        if (requestCode == DYNAMIC_PASS_RESULT && resultCode == Activity.RESULT_OK) {
            requestDynamicPass();
        }
        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);
                String cardNumber = scanResult.cardNumber;
                // Only 16-digit scan results are put into the card field; results of any other
                // length are ignored without a message.
                if (cardNumber.length() == 16)
                    cardField.setSelection(cardNumber);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A plain cancel shows nothing; only a cancel carrying the scanner's error flag
                // shows the scan error.
                if (data != null && data.getBooleanExtra(CardScanner.SCAN_RESULT_ERROR, false))
                    AppUtils.showMessage(getActivity(), getString(R.string.scan_error), 1);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_card_service_charge_topup, container, false);

        showTitleDelayed(getString(R.string.card_services_tab3));
        // The receiver is built here so onResume can register it; this fragment receives the codes
        // through onTextEntered.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        cardField = theView.findViewById(R.id.card_edittext);
        pinField = theView.findViewById(R.id.pin);
        amountSpinner = theView.findViewById(R.id.amount_spinner);
        mobileField = theView.findViewById(R.id.mobile);
        payButton = theView.findViewById(R.id.button);
        cvv2Field = theView.findViewById(R.id.cvv2);
        expDateField = theView.findViewById(R.id.expdate);
        contactsButton = theView.findViewById(R.id.contacts);
        dynamicPassButton = theView.findViewById(R.id.dynamicPass);

        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.applyStyle();
        mobileField.setIcon(R.drawable.mobile);
        mobileField.setHint(getString(R.string.mobile_number));
        // The field allows 11 characters, is prefilled with "09" and has its cursor placed at the
        // end, so the user types the remaining nine digits that the "09" and length checks expect.
        mobileField.setMax(11);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setText("09");
        mobileField.enableFavorites();
        mobileField.setSelection(mobileField.getText().length());
        cardField.setIcon(R.drawable.card_detail);
        cardField.setText(getString(R.string.from_card));
        cardField.restoreType();
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // Up to four characters are allowed, and the pay check requires at least three.
        cvv2Field.setMax(4);
        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();
        // The "0000" starting text passes the pay button's non-empty check; non-digits are
        // stripped before the value is sent.
        expDateField.setText("0000");
        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);
        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardServicePermissions.requestContactsPermission(CardServiceTopupFragment.this);
            }
        });
        // The amounts are shown with thousands separators, which are removed before sending:
        // "100,000" becomes "100000".
        List<String> amounts = new ArrayList<>();
        amounts.add("10,000");
        amounts.add("20,000");
        amounts.add("50,000");
        amounts.add("100,000");
        amounts.add("200,000");

        StringAdapter adapter = new StringAdapter(getActivity(),
                R.layout.row_spinner,
                amounts);
        amountSpinner.setAdapter(adapter);
        // The first entry, "10,000", is the default amount read by the dynamic-pass and pay flows.
        amountSpinner.setSelection(0);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the button is disabled.
                if (!dynamicPassButton.isEnabled()) return;
                // An empty card gets the empty-field error. Any other length than 19 gets the
                // invalid-number error; 19 is what a 16-digit number in four space-separated
                // groups of four occupies.
                if (cardField.getValue().length() <= 0) {
                    cardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardField.getValue().length() != 19) {
                    cardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                requestDynamicPass();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in this order: mobile, card, CVV2, expiry date, PIN. The
                // first failure marks that field and stops, so only one error shows at a time.
                if (!payButton.isEnabled()) return;
                final String mobile = mobileField.getText();
                //Validate mobile field: 11 digits
                if (mobile.length() < 11) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!mobile.startsWith("09")) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (cardField.getValue().length() <= 0) {
                    cardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardField.getValue().length() != 19) {
                    cardField.setError(getString(R.string.error_invalid_card_number));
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
                // The PIN, which may also be filled from an SMS code, must have at least five
                // characters.
                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                // The pay button shows loading while the confirmation dialog is open; cancelling
                // or confirming restores its icon.
                payButton.showLoadingKeepText();
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final AnsarTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                AnsarTextView balanceCacheLabel = dialog.findViewById(R.id.balanceCacheLable);
                balanceCacheLabel.setText("\u062e\u0631\u06cc\u062f \u0634\u0627\u0631\u0698 \u0628\u0631\u0627\u06cc");
                final AnsarTextView toTextView = dialog.findViewById(R.id.toTextView);
                final AnsarTextView amountTextView = dialog.findViewById(R.id.amount);
                fromTextView.setText(cardField.getValue());
                toTextView.setText(mobile);
                // The amount is displayed exactly as selected, including its separators, followed
                // by the rial label.
                amountTextView.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                // The save-card option is hidden because the card is stored automatically by
                // addCardFavorite after a successful payment.
                saveCardLayout.setVisibility(View.GONE);
                final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button ignores clicks while disabled. Once confirmed, the pay
                        // button's loading state moves to the submit button for the duration of
                        // the service call.
                        if (!submitButton.isEnabled()) return;
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        // The service call runs off the UI thread; every view change afterwards is
                        // posted back through TaskRunner.runOnUiThread.
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                // Spaces are removed so the service and the favorite lookup both
                                // receive the bare card digits.
                                final String card = cardField.getValue().replaceAll(" ", "");
                                try {
                                    CardServiceChargeTopupBean bean = new CardServiceChargeTopupBean(
                                            card,
                                            pinField.getText(),
                                            cvv2Field.getText().replaceAll("[^\\d]", ""),
                                            expDateField.getText().replaceAll("[^\\d]", ""),
                                            ((String) amountSpinner.getSelectedItem()).replaceAll(",", ""),
                                            toTextView.getText().toString()

                                    );
                                    // Of the response pair, only the second element is used: it is
                                    // cast to a List and fed to the report dialog.
                                    final Pair resp = BankService.getInstance(getActivity()).cardServiceChargeTopup(bean);
                                    // The favorite is written only when the service call returned
                                    // without a ServiceException.
                                    addCardFavorite(card);
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            final Dialog rDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), rDialog, (List) resp.second);
                                            // The listener returns true for every key, so all keys
                                            // are consumed; only Back dismisses the report.
                                            rDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                                    if (keyCode == KeyEvent.KEYCODE_BACK)
                                                        AppUtils.dismissDialog(getActivity());
                                                    return true;
                                                }
                                            });
                                            // After success, the mobile, card and PIN fields are
                                            // cleared and the dynamic-pass button is reset; CVV2
                                            // and expiry date keep their values.
                                            mobileField.setText("");
                                            cardField.clearText();
                                            pinField.setText("");
                                            dynamicPassButton.reset();
                                        }
                                    });
                                } catch (final ServiceException ex) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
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
        clearActionItems();
        // Back from this screen returns to the card services list.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });
        ImageView scanCard = theView.findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan icon takes the camera permission path, which leads to startCardScanner
                // once access is held.
                CardServicePermissions.requestCameraPermission(CardServiceTopupFragment.this);
            }
        });
        return theView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are forwarded to CardServicePermissions, which picks the contacts or
        // camera flow by request code.
        CardServicePermissions.onPermissionResult(this, requestCode, grantResults);
    }
}
