/*
 * Collects a penalty bill's bill id and pay id, a saved card with its PIN, CVV2 and expiry, a
 * contact mobile and an optional email, and pays the bill through BankService. The ids can be
 * typed, prefilled from the fragment arguments, or scanned by BarcodeScannerActivity once
 * CameraPermissionHandler has checked the camera permission. buildBill validates the ids and
 * derives the amount, and both the dynamic-password button and the pay button rebuild the shared
 * bill field from it before acting. Paying goes through a confirmation dialog and then a
 * background call whose result is shown in a share dialog on the UI thread, after which the bill
 * id is saved as a favorite if it is new and the form is cleared. An SMS receiver, registered
 * between onResume and onPause, feeds a received one-time code into the PIN field.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BarcodeScannerActivity;
import com.ellevio.mobilebankansar.activity.BillInquiryActivity;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.ArrayList;
import java.util.List;

public final class PenaltyCardFragment extends MainBaseFragment implements TextEnteredListener {


    //receives the SMS that carries the dynamic password
    private SMSCodeReceiver smsCodeReceiver;

    //corresponding intentfilter used to register the SMSCodeReceiver's Broadcastreceiver
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");


    private AnsarBillFavoriteEditTextView billIdInput;
    private AnsarEditTextView payIdInput, pinInput, cvv2Input, expDateInput, mobileInput, emailInput;
    private AnsarButton payButton;
    private AnsarSpinnerView cardSpinner;
    private ImageView cameraButton;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * Last bill built by buildBill; it is reassigned on every dynamic-password or pay click and
     * read later by the background payment task and its UI callbacks.
     */
    private Bill bill;
    /**
     * Bill passed in the arguments when the fragment is opened from the car inquiry screen; it
     * stays null otherwise, which also turns off the custom back handling in onCreateView.
     */
    private BillNotification billNotification;
    /**
     * Read from the isFromCarInquiry argument in onCreateView; it stays false when there are no
     * arguments.
     */
    private boolean fromCarInquiry = false;

    /**
     * Validates the bill id and pay id fields and returns a Bill, or returns null after putting an
     * error on the first bad field or showing a message. Callers must stop on null. As a side
     * effect the bill id field may be rewritten when it is padded.
     */
    private Bill buildBill() {

        if (billIdInput.getValue().length() == 0) {
            billIdInput.setError(getString(R.string.error_billId));
            return null;
        }

        // A short bill id is passed through padWithZerosTo13 and written back into the field, so
        // the validity checks below and the Bill read the padded value rather than what was typed.
        if (billIdInput.getValue().length() < 13)
            billIdInput.setText(AppUtils.padWithZerosTo13(billIdInput.getValue()));
        if (!AppUtils.isValidBillId(billIdInput.getValue())) {
            billIdInput.setError(getString(R.string.error_billId));
            return null;
        }

        // Pay ids shorter than five characters are rejected before the combined check, which needs
        // both ids.
        if (payIdInput.getText().length() < 5) {
            payIdInput.setError(getString(R.string.error_payId));
            return null;
        }

        //verify bill number
        if (false == AppUtils.isValidBillNumber(billIdInput.getValue(), payIdInput.getText())) {
            payIdInput.setError(getString(R.string.error_payId));
            return null;
        }

        String type = getString(R.string.penalty_bill);
        // The amount is derived from the pay id alone by parseBillTimestamp. A result of zero is
        // treated as unusable input and aborts with a toast rather than a field error.
        long amount = AppUtils.parseBillTimestamp(payIdInput.getText());
        if (amount == 0) {
            AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
            return null;
        }
        // The amount becomes text and is then formatted with thousands separators, so Bill carries
        // a display string; the dynamic-password request strips commas from it again before
        // sending.
        String amountInput = amount + "";


        String amountStr = AppUtils.formatWithThousandsSeparator(amountInput);
        return new Bill(billIdInput.getValue(), payIdInput.getText(), type, amountStr);
    }

    /**
     * Fills the card spinner from the cards marked as chosen in the local database, querying on
     * the calling thread. When there are no chosen cards it still installs an empty adapter, and
     * it also posts a dialog offering to open the cards screen.
     */
    public void loadCards() {
        List<CardRoom> listCards;

        listCards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();

        // The getActivity check skips the dialog when the fragment is detached; the adapter below
        // is set in either case.
        if (listCards.size() == 0 && getActivity() != null)
            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView)dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((AnsarTextView)dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.green2));
                    AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            CardsTabFragment selectCardFragment = new CardsTabFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("position", 1);
                            selectCardFragment.setArguments(arguments);
                            showFragment(selectCardFragment, getString(R.string.cards));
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
        CardAdapter spinnerArrayAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, listCards);

        cardSpinner.setAdapter(spinnerArrayAdapter);

        // Picking a card decrypts its stored CVV2 and expiry into the form, overwriting anything
        // typed there. The pay flow later encrypts the typed values back onto the same card
        // object.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CardRoom item = (CardRoom) parent.getItemAtPosition(position);
                cvv2Input.setText(AppUtils.decryptSecureValue(item.getCvv2()));
                expDateInput.setText(AppUtils.decryptSecureValue(item.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Starts the scanner with request code 0, and the scan arrives in onActivityResult. In this
     * code the method is reached through CameraPermissionHandler after the camera permission is
     * confirmed.
     */
    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);

        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onTextEntered(String code) {

        assert pinInput != null;
        pinInput.setText(code);
        AppUtils.logDebug("sms code penalty received");

    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void openPermissionSettings() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful scan is used; a cancelled scan leaves the fields unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            String code = intent.getStringExtra("SCAN_RESULT");

            // A scanned code of 26 or more characters is split at position 13: the first 13 go to
            // the bill id and the rest, whatever its length, to the pay id. A 26-character code
            // gives 13 and 13, and shorter codes are ignored.
            if (code.length() >= 26) {//bill and pay id
                AppUtils.logDebug("onActivityResult ok");
                String billId = code.substring(0, 13);
                String payId = code.substring(13);
                billIdInput.setText(billId);
                payIdInput.setText(payId);

            }

        }


    }

    /**
     * Creates the SMS receiver, configures every field, and wires the dynamic-password, pay and
     * camera buttons. It then applies the argument prefill and back handling and loads the cards.
     * The receiver must be created here because onResume, which runs after this method, registers
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_penalty_card, container, false);

        //create the Broadcast Receiver
        smsCodeReceiver = new SMSCodeReceiver();
        // The receiver reports codes to onTextEntered and is set to the OTP SMS type.
        smsCodeReceiver.setListener(this);
        smsCodeReceiver.setType(SMSCodeType.SMS_OTP);

        cardSpinner = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        cameraButton = (ImageView) view.findViewById(R.id.camera);
        billIdInput = (AnsarBillFavoriteEditTextView) view.findViewById(R.id.billid);
        payIdInput = (AnsarEditTextView) view.findViewById(R.id.payid);
        pinInput = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2Input = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expDateInput = (AnsarEditTextView) view.findViewById(R.id.expdate);
        payButton = (AnsarButton) view.findViewById(R.id.button);
        mobileInput = (AnsarEditTextView) view.findViewById(R.id.mobile);
        emailInput = (AnsarEditTextView) view.findViewById(R.id.email);
        dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setText(getString(R.string.from_card));

        billIdInput.setIcon(R.drawable.billid);
        billIdInput.setHint(getString(R.string.billid));
        billIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Both id fields are capped at 13 characters, matching the 13-character split used for
        // scanned codes.
        billIdInput.setMax(13);
        billIdInput.setType(AnsarFavoriteEditText.TYPE_BARCODE);


        payIdInput.setIcon(R.drawable.payid);
        payIdInput.setHint(getString(R.string.payid));
        payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdInput.setMax(13);


        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.setHint(getString(R.string.mobile_number));
        mobileInput.setMax(11);
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The mobile field starts with 09, the prefix that pay validation requires, and the cursor
        // is placed after it.
        mobileInput.setText("09");
        mobileInput.enableMobileInput();
        mobileInput.setSelection(mobileInput.getText().length());

        emailInput.setIcon(R.drawable.email);
        emailInput.setHint(getString(R.string.email));
        emailInput.setMax(50);
        emailInput.resetFont();
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pinInput.setIcon(R.drawable.pin);
        pinInput.setHint(getString(R.string.pin));
        pinInput.maskText();
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setContextDisabled(false);


        cvv2Input.setContextDisabled(true);
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.maskText();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInputLayoutFont();
        // CVV2 is capped at four characters, and pay validation requires at least three.
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDateInput();

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button ignores clicks. Otherwise the bill is rebuilt so the password
                // request uses the current ids and amount, and nothing is sent if validation
                // fails.
                if (!dynamicPassButton.isEnabled())
                return;

                bill=buildBill();
                if(bill==null) return;

                final CardRoom selectedCard = (CardRoom) cardSpinner.getSelectedItem();

                // The amount is sent without commas, so a formatted 1,200,000 goes out as 1200000.
                // The request is typed as a payment with a text OTP parameter and the bill type.
                dynamicPassButton.requestDynamicPass(selectedCard,
                        String.valueOf(bill.getAmount().replaceAll(",","")),
                        DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(),
                        bill.getType(),
                        new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {

                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);

                            }

                            @Override
                            public void onError(final ServiceException e) {

                                // The error toast is posted to the activity through TaskRunner,
                                // while the success message is shown directly from the callback.
                                TaskRunner.runOnActivity(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);



            }
        });
        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!payButton.isEnabled())
                    return;
                final String mobile = mobileInput.getText();
                final String email = emailInput.getText();
                boolean cancel = false;


                // The checks form an else-if chain, so only the first failing field gets an error.
                // The mobile needs at least 11 characters and the 09 prefix, the email may be
                // empty but otherwise must be valid, the PIN needs 5 characters, the CVV2 needs 3,
                // and the expiry must not be empty.
                if (mobile.length()<11) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    cancel = true;

                }
                else if (!mobile.startsWith("09")) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    cancel = true;

                }
                else if (email.length()>0 && !AppUtils.isValidEmail(email)) {
                    emailInput.setError(getString(R.string.error_email_invalid));
                    cancel = true;

                }
                else if (pinInput.getText().length() < 5 ) {
                    pinInput.setError(getString(R.string.error_password_length));
                    cancel = true;

                }
                else if (cvv2Input.getText().length() < 3 ) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                    cancel = true;

                }

                else if (expDateInput.getText().length() <= 0 ) {
                    expDateInput.setError(getString(R.string.error_empty));
                    cancel = true;

                }

                if (cancel) {
                    return;
                }



                // The ids are checked only after the contact and card fields pass, and buildBill
                // may pad the bill id field at this point.
                bill=buildBill();
                if(bill==null) return;

                final CardRoom selectedCard = (CardRoom) cardSpinner.getSelectedItem();
                FragmentActivity activity=getActivity();
                // A missing card aborts before any dialog is shown.
                if (selectedCard == null ) {
                    AppUtils.showMessageRes(activity, R.string.error_card_not_selected, Toast.LENGTH_LONG);
                    return;
                }

                // The confirmation dialog shows the card number, the bill type and the formatted
                // amount in rials. Its save-card option is unchecked and hidden for this payment.
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_confirm, false);
                AnsarTextView fromView = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
                AnsarTextView toView = (AnsarTextView) dialog.findViewById(R.id.toTextView);
                AnsarTextView amountView = (AnsarTextView) dialog.findViewById(R.id.amount);
                fromView.setText(selectedCard.getPan());
                toView.setText(bill.getType());
                amountView.setText(bill.getAmount() + " " + getString(R.string.rial));
                final AnsarButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));

                LinearLayout saveCardLayout=dialog.findViewById(R.id.saveCardLayout);
                CheckBox saveCardCheckbox=dialog.findViewById(R.id.checkBox);
                saveCardCheckbox.setChecked(false);
                saveCardLayout.setVisibility(View.GONE);

                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                // The pay button shows loading while the dialog is open, and both Cancel and
                // Confirm restore its icon.
                payButton.showLoadingKeepText();
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while the confirm button is disabled. Otherwise it
                        // switches to loading and the payment runs on a background thread.
                        if (!submitButton.isEnabled())
                            return;

                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                // The typed CVV2 and the digits-only expiry are encrypted onto the
                                // selected card object before paying. The card passed to payBill
                                // therefore carries the form's values, which may differ from the
                                // stored ones the spinner loaded.
                                selectedCard.setCvv2(AppUtils.encryptSecureValue(cvv2Input.getText()));
                                selectedCard.setExpireDate(AppUtils.encryptSecureValue(AppUtils.extractDigits(expDateInput.getText())));

                                String billId = bill.getBillId();
                                String payId = bill.getPayId();
                                String emailText = emailInput.getText();


                                try {
                                    //penalty pay bill
                                    Pair pair = BankService.getService(getActivity()).payBill(billId, payId, mobile, emailText, selectedCard, pinInput.getText(), bill);
                                    TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), dialog, (List) pair.second);

                                            // The bill id is saved as a bill favorite only when no
                                            // favorite exists for it. If the lookup throws, the
                                            // exception is logged and the empty list leads to an
                                            // insert.
                                            List<FavoriteRoom> favorites = new ArrayList<>();
                                            try {
                                                favorites = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBillById(bill.getBillId());
                                            } catch (Exception e) {
                                                AppUtils.logException(e);
                                            }


                                            if (favorites.size() == 0) {
                                                FavoriteRoom room = new FavoriteRoom(bill.getBillId(), bill.getType(), "", FavoriteRoom.Type.BILL.name());
                                                HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                                            }

                                            // After success every input is cleared and the
                                            // dynamic-password button is reset, which leaves the
                                            // mobile field empty rather than at its 09 prefix.
                                            billIdInput.setText("");
                                            payIdInput.setText("");
                                            mobileInput.setText("");
                                            emailInput.setText("");
                                            pinInput.setText("");
                                            cvv2Input.setText("");
                                            expDateInput.setText("");
                                            dynamicPassButton.reset();
                                        }
                                    });
                                } catch (final ServiceException e) {

                                    TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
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
        // The camera button goes through CameraPermissionHandler, which opens the scanner at once
        // or after the permission is granted.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPermissionHandler.requestCameraPermission(PenaltyCardFragment.this);
            }
        });

        // When the fragment is opened from the car inquiry screen, the arguments carry the bill to
        // pay, and its bill and pay ids prefill the form.
        if (getArguments() != null) {
            fromCarInquiry = getArguments().getBoolean("isFromCarInquiry");
            if (fromCarInquiry) {
                billNotification =  getArguments().getParcelable("bill");
                billIdInput.setText(billNotification.getBillId());
                payIdInput.setText(billNotification.getPayId());
            }
        }

        // Inside BillInquiryActivity, a back handler that returns to CarInquiryFragment is set
        // only for a prefilled car-inquiry bill, and otherwise no handler is set. In any other
        // activity a null handler is set.
        BackListener backListener = null;
        if (getActivity() instanceof BillInquiryActivity) {
            if (billNotification != null) {
                if (fromCarInquiry) {
                    backListener = new BackListener() {
                        @Override
                        public void doBack() {
                            showFragment(new CarInquiryFragment(), getString(R.string.card_services_cars_penalty));
                        }
                    };
                    setBackHandler(backListener);
                }
            }

        } else {
            setBackHandler(backListener);
        }
        clearActionItems();
        // Cards load last, after the spinner and the CVV2 and expiry fields that its selection
        // listener writes to have been found.
        loadCards();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, so SMS codes reach the PIN field only
        // while the fragment is resumed.
        this.getActivity().unregisterReceiver(smsCodeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on to CameraPermissionHandler, which acts only on its
        // own request code.
        CameraPermissionHandler.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter matches incoming SMS broadcasts. The receiver was created in onCreateView,
        // which runs before the first onResume.
        this.getActivity().registerReceiver(smsCodeReceiver, smsFilter);
    }
}
