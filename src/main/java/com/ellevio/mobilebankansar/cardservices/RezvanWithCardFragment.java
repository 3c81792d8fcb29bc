/*
 * Collects an Ansar card number, PIN, CVV2 and expiry date, checks them locally, and asks the bank
 * service in the background for the card's Rezvan deposits. A successful lookup opens
 * RezvanDepositsFragment with the response under "deposits". A dynamic password can be requested
 * for the card, and an SMS receiver registered between onResume and onPause writes an incoming SMS
 * code into the PIN field. The scan icon goes through the camera permission helper. A scan result
 * whose number has exactly 16 characters fills the card field.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServiceRezvanWithCardBean;
import com.ellevio.mobilebankansar.model.RezvanWithCardResponseBean;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

/**
 * کارت خدمات - خدمات دارندگان کارت - فراهم آوری تسهیلات رزوا
 *
 */
public final class RezvanWithCardFragment extends BaseFragment implements TextEnteredListener {
    /**
     * Created in onCreateView with this fragment as its listener, so onTextEntered receives the
     * codes it extracts.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Matches the system SMS-received broadcast; the filter is used each time onResume registers
     * the receiver.
     */
    private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private AnsarCardFavoriteEditTextView  cardField;
    private AnsarEditTextView       pinField;
    private AnsarEditTextView       cvv2Field;
    private AnsarEditTextView       expDateField;
    private AnsarButtonDynamicPass  dynamicPassButton;
    private AnsarButton             submitButton;

    /**
     * Sends the card number with all spaces removed, along with the balance-inquiry
     * dynamic-password type. Success shows the confirmation directly, while errors are posted to
     * the UI thread before the message is shown.
     */
    private void requestDynamicPass() {
        String cardNumber = cardField.getValue().replaceAll(" ", "");
        dynamicPassButton.requestDynamicPass(cardNumber, "100", DynamicPassType.BALANCE_INQUIRY.toString(), null, null, new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(final ServiceException error) {
                TaskRunner.runOnUiThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, true);
    }

    /**
     * The scan result comes back to onActivityResult, where CardScanner.isScanRequest recognizes
     * this request code.
     */
    public void startCardScan() {
        Intent intent = CardScanner.createScanIntent((AppCompatActivity) getActivity());
        startActivityForResult(intent, 51234);
    }

    @Override
    public void onTextEntered(String code) {
        assert pinField != null;

        pinField.setText(code);
        AppUtils.logDebug("sms code card service cart to card = " + code);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDialog() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 100 triggers a new dynamic-password request for the current
        // card.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestDynamicPass();
        }
        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final ScanResult scanResult = CardScanner.getScanResult(data);
                // Only a scan result of exactly 16 characters is put into the card field; other
                // lengths are ignored without a message.
                if (scanResult.cardNumber.length() == 16) {
                    cardField.setSelection(scanResult.cardNumber);
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_service_loan_plan_rezvan_withdeposit, container, false);
        cardField = v.findViewById(R.id.card_spinner);
        submitButton = v.findViewById(R.id.button);
        pinField = v.findViewById(R.id.pin);
        cvv2Field = v.findViewById(R.id.cvv2);
        expDateField = v.findViewById(R.id.expdate);
        dynamicPassButton = v.findViewById(R.id.dynamicPass);



        // The receiver is set to look for SMS OTP codes. Registration happens in onResume, so no
        // codes arrive before the fragment is resumed.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        cardField.setIcon(R.drawable.card_detail);
        cardField.setText(getString(R.string.ansar_card));
        cardField.showInfo();

        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);


        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        // The PIN field accepts digits only and hides them as a password.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        // Together with the three-digit minimum checked on submit, CVV2 must have 3 or 4
        // characters.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();
        expDateField.setText("0000");

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dynamicPassButton.isEnabled()) return;


                // Both checks run on the value before spaces are stripped, so the 19-character
                // length includes any separating spaces.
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


        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.get_deposits));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, marking only that field.
                // The order is card present, card length, Ansar card, CVV2 of at least 3, expiry
                // not empty, and PIN of at least 5.
                if (!submitButton.isEnabled()) return;
                if (cardField.getValue().length() <= 0) {
                    cardField.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardField.getValue().length() != 19) {
                    cardField.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (!AppUtils.isAnsarCard(cardField.getValue().replace(" ", ""))) {
                    cardField.setError(getString(R.string.error_card_not_ansar));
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
                // The button stays in its loading state until showIcon runs in either the success
                // or the failure runnable.
                submitButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // The field values are read again on the background thread when the
                        // request is built, not copied at click time.
                        String cardNumber = cardField.getValue().replaceAll(" ", "");
                        CardServiceRezvanWithCardBean serviceBean = new CardServiceRezvanWithCardBean(cardNumber,
                                pinField.getText(),
                                cvv2Field.getText().replaceAll("[^\\d]", ""),
                                expDateField.getText().replaceAll("[^\\d]", ""));
                        try {
                            final RezvanWithCardResponseBean response = BankService.getInstance(getActivity()).getRezvanDeposits(serviceBean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.showIcon();
                                    RezvanDepositsFragment fragment = new RezvanDepositsFragment();
                                    Bundle args = new Bundle();
                                    // The response is passed as a parcelable so the deposits
                                    // screen and the screens after it can carry it along without a
                                    // new lookup.
                                    args.putParcelable("deposits", response);
                                    fragment.setArguments(args);
                                    showFragment(fragment, getString(R.string.loan_plan_rezva_deposits));
                                }
                            });
                        } catch (final ServiceException exception) {
                            // The exception is logged on the background thread; only the message
                            // and the button reset go to the UI thread.
                            AppUtils.logException(exception);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });



        ImageView scan_card = (ImageView) v.findViewById(R.id.scan_card);
        scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper is given this fragment, and its permission result comes back through
                // onRequestPermissionsResult below.
                CameraPermissionHelper.requestCameraPermission(RezvanWithCardFragment.this);
            }
        });
        clearActionItems();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so SMS codes are handled only
        // while the fragment is in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is forwarded to the camera helper, which acts on the grant results
        // for its request code.
        CameraPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsIntentFilter);
    }
}
