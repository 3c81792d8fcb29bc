/*
 * Shows the result of a plate inquiry and pays the listed items by card. onCreate reads the
 * pay-way list and plate number from the Intent, lists the items, sums their amounts into
 * totalAmount and joins their bill ids into billIds; with no items, it hides every payment view.
 * The pay button opens a dialog that collects the card, PIN, CVV2 and expiry, and can request a
 * one-time password. On submit, the dialog calls BankService.payPlateToll in the background, then
 * shows a report dialog and saves the card as a favorite. cardEditText and pinEditText are
 * assigned only when that dialog is built; the SMS receiver and the card scanner result both write
 * into them.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.TollSelectionAdapter;
import com.ellevio.mobilebankansar.callback.ActionCallback;
import com.ellevio.mobilebankansar.callback.PayWayChooser;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.CardServicePayWayChargeWithIdBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.PayWayDetailBean;
import com.ellevio.mobilebankansar.model.PayWayDetailListBean;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarPlateTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.List;

public class PlateInquityDetailActivity extends BaseVoiceActivity implements TextEnteredListener {

    private Toolbar toolbar;
    private AnsarButton payButton;
    private PayWayDetailListBean payWayDetails;
    private String plateNumber;
    private ListView detailList;
    private AnsarTextView totalAmountView;
    private AnsarTextView hintView;
    private ViewGroup actionBarView;
    private ImageView menuIcon;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private AnsarTextView subtitleView;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
    private int totalAmount = 0;
    /**
     * Holds the bill ids of all listed items, each followed by '|'. The payment request drops the
     * last character, so items with ids A and B build A|B| here and send A|B.
     */
    StringBuilder billIds = new StringBuilder();
    private AnsarCardFavoriteEditTextView cardEditText;
    private SMSCodeReceiver smsReceiver;
    private AnsarEditTextView pinEditText;
    private AnsarButtonDynamicPass dynamicPassButton;
    /**
     * SMS broadcast filter for smsReceiver. Registration happens in onResume and is undone in
     * onPause.
     */
    private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");


    /**
     * Called on the payment background thread after a successful payment, and again from the
     * report dialog's back key. The lookup by number makes the second call a no-op, because it
     * finds the card the first call stored. New rows have empty text fields, the CARDSERVICE_CARD
     * type and setSrc(true). The card field's type is then set again to the card-service list
     * type.
     */
    private void saveCardToFavorites(String cardNumber) {
        if (HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber).size() > 0)
            return;
        FavoriteRoom newFavoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        newFavoriteRoom.setSrc(true);
        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao()
                .insert(newFavoriteRoom);
        cardEditText.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
    }

    /**
     * Binds the pay-way items to the list through a TollSelectionAdapter that uses the
     * row_toll_selection layout for each row.
     */
    private void showPayWayDetails() {

        TollSelectionAdapter cartItemAdapter = new TollSelectionAdapter(this, R.layout.row_toll_selection,
                payWayDetails.getPayWayDetailBeans(), new PayWayChooser() {
            @Override
            public void onPayWayChosen(final PayWayDetailBean payWayBean, final ActionCallback actionCallback) {
                TaskRunner.runOnUiThread(getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        detailList.setAdapter(cartItemAdapter);
    }

    /**
     * smsReceiver calls this with the code from an OTP SMS, and the code is written into the PIN
     * field. pinEditText is assigned only when the pay dialog is built, so this expects that
     * dialog to have been opened.
     */
    @Override
    public void onTextEntered(String s) {
        assert pinEditText != null;
        pinEditText.setText(s);

        AppUtils.logDebug("sms code card service cart to card received");
    }

    /**
     * The transition is overridden right after super.finish, so the enter/exit animations replace
     * the default closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void onPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(this);
    }

    /**
     * Expects onCreate to have found the three action bar icons; the asserts only state that
     * precondition.
     */
    public void hideMenuIcons() {
        assert menuIcon != null;
        menuIcon.setVisibility(View.GONE);

        assert menuIcon2 != null;
        menuIcon2.setVisibility(View.GONE);

        assert menuIcon3 != null;
        menuIcon3.setVisibility(View.GONE);
    }

    /**
     * Only requests that CardScanner.isScanRequest recognises are handled. A successful scan fills
     * the card field only when the number is exactly 16 characters; any other length is dropped
     * without a message. A cancelled scan shows an error only if the scanner set SCAN_ERROR_EXTRA,
     * so a plain cancel by the user stays silent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);
                if (scanResult.cardNumber.length() == 16) {
                    cardEditText.setSelection(scanResult.cardNumber);
                }

            } else if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra(CardScanner.SCAN_ERROR_EXTRA, false)) {
                AppUtils.showMessage(this, getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_inquity_detail);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The payWayDetails extra is required, because it is dereferenced below without a null
        // check. If plateNumber is absent, the plate view is simply not filled.
        Bundle b = getIntent().getExtras();

        if (b != null) {
            payWayDetails = (PayWayDetailListBean) b.getSerializable("payWayDetails");
            plateNumber = b.getString("plateNumber");
        }

        // The receiver looks for SMS_OTP codes and reports them through onTextEntered. It is
        // created here but only registered in onResume.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        AnsarTextView mTitleTextView = actionBarView.findViewById(R.id.actionbar_title);
        mTitleTextView.setText(getString(R.string.app_name));
        mTitleTextView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.inquiry_result));
        ab.setCustomView(actionBarView);

        ImageView upView = actionBarView.findViewById(R.id.actionbar_up);
        upView.setImageResource(R.drawable.logo2);
        upView.setPadding(8, 8, 8, 8);
        menuIcon = actionBarView.findViewById(R.id.actionbar_menu);
        menuIcon2 = actionBarView.findViewById(R.id.actionbar_menu2);
        menuIcon3 = actionBarView.findViewById(R.id.actionbar_menu3);

        final AnsarPlateTextView plateView = findViewById(R.id.plate_number);

        payButton = findViewById(R.id.submitButton);
        payButton.setText(getString(R.string.pay));
        payButton.setIcon(R.drawable.confirm);

        totalAmountView = findViewById(R.id.total_amount);
        hintView = findViewById(R.id.ansarTextView);

        if (plateNumber != null)
            plateView.setData(plateNumber);

        detailList = findViewById(R.id.detailList);

        // Worked example: items with amounts "12000" and "3000" and bill ids A and B give
        // totalAmount 15000 and billIds A|B|. Each amount must parse as an int, or parseInt
        // throws. totalAmount starts at 0 and is only added to here, so it holds this inquiry's
        // sum.
        if (payWayDetails.getPayWayDetailBeans().size() != 0) {
            showPayWayDetails();
            for (PayWayDetailBean payWay : payWayDetails.getPayWayDetailBeans()) {
                totalAmount += Integer.parseInt(payWay.getAmount());
                billIds.append(payWay.getBillId());
                billIds.append("|");
            }
            // The sum is shown with thousands separators, followed by a fixed suffix string.
            totalAmountView.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(totalAmount)) + " \u0631\u06cc\u0627\u0644 ");
        } else {
            // With no items, a message is shown and the pay button, list, total and hint are all
            // hidden, so no payment can be started.
            AppUtils.showMessage(this, getString(R.string.plate_not_debt), Toast.LENGTH_LONG);
            payButton.setVisibility(View.GONE);
            detailList.setVisibility(View.GONE);
            totalAmountView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is disabled.
                if (!payButton.isEnabled()) return;

                TaskRunner.runOnUiThread(getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                        // The main button stays in its loading state while the dialog is open.
                        // Only the dialog's cancel button calls showIcon on it again.
                        payButton.showLoadingKeepText();
                        final Dialog dialog = AppUtils.createDialog(PlateInquityDetailActivity.this, R.layout.dialog_pay_plate_toll, false);
                        // These assignments publish the dialog's card and PIN fields to the
                        // activity, where onTextEntered, onActivityResult and saveCardToFavorites
                        // use them.
                        cardEditText = dialog.findViewById(R.id.card_spinner);
                        final AnsarEditTextView amountView = dialog.findViewById(R.id.amount);
                        pinEditText = dialog.findViewById(R.id.pin);
                        final AnsarEditTextView cvv2View = dialog.findViewById(R.id.cvv2);
                        final AnsarEditTextView expDateView = dialog.findViewById(R.id.expdate);
                        dynamicPassButton = dialog.findViewById(R.id.dynamicPass);
                        LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                        saveCardLayout.setVisibility(View.GONE);

                        cardEditText.setIcon(R.drawable.card_detail);
                        cardEditText.setText(getString(R.string.from_card));
                        cardEditText.showInfo();
                        cardEditText.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

                        amountView.setIcon(R.drawable.amount);
                        amountView.setHint(getString(R.string.sum_amount));
                        amountView.enableAmountInput();
                        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        amountView.setHumanReadable(true);
                        // The amount field holds the fixed inquiry total and is read-only, so the
                        // user cannot change how much is paid.
                        amountView.makeReadOnly();
                        amountView.setText(AppUtils.formatWithThousandsSeparator(String.valueOf(totalAmount)));

                        pinEditText.setIcon(R.drawable.pin);
                        pinEditText.setHint(getString(R.string.pin));
                        pinEditText.maskText();
                        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pinEditText.setContextDisabled(false);
                        cvv2View.setContextDisabled(true);

                        cvv2View.setIcon(R.drawable.cvv2);
                        cvv2View.setHint(getString(R.string.cvv2));
                        cvv2View.maskText();
                        cvv2View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        cvv2View.setInfo(getString(R.string.cvv2_info));
                        cvv2View.resetInputLayoutFont();
                        // CVV2 accepts at most 4 characters, and the submit check requires at
                        // least 3, so 3 or 4 characters pass.
                        cvv2View.setMax(4);

                        expDateView.setIcon(R.drawable.expdate);
                        expDateView.setHint(getString(R.string.expdate));
                        expDateView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        expDateView.setInfo(getString(R.string.expdate_info));
                        expDateView.enableDateInput();
                        expDateView.setText("0000");

                        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Requesting an OTP needs only a valid card. An empty field gives
                                // error_empty, and any length other than 19 gives
                                // error_invalid_card_number. A 19-character value such as 1111
                                // 2222 3333 4444 becomes 16 digits once the spaces are removed
                                // below.
                                if (!dynamicPassButton.isEnabled()) return;

                                if (cardEditText.getValue().length() <= 0) {
                                    cardEditText.setError(getString(R.string.error_empty));
                                    return;
                                } else if (cardEditText.getValue().length() != 19) {
                                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                                    return;
                                }

                                final String cardNumber = cardEditText.getValue().replaceAll(" ", "");

                                // The amount is sent without commas, so a shown 15,000 goes out as
                                // 15000. onError moves to the UI thread before showing the service
                                // message; onSuccess shows its message directly.
                                dynamicPassButton.requestDynamicPass(cardNumber, amountView.getText().replaceAll(",", ""),DynamicPassType.PAYMENT.toString(),OTPParameterType.TEXT.name(), getString(R.string.trafic_office), new DynamicPassCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AppUtils.showTitledMessage(PlateInquityDetailActivity.this, getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void onError(final ServiceException serviceException) {
                                        TaskRunner.runOnUiThread(getBaseContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.showMessage(PlateInquityDetailActivity.this, serviceException.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });

                                    }
                                },true);
                            }
                        });

                        ImageView scanCardImage = dialog.findViewById(R.id.scan_card);
                        scanCardImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The permission helper decides whether to call
                                // startCardScanner or showPermissionNeeded.
                                PlateInquiryPermissionHelper.requestCameraPermission(PlateInquityDetailActivity.this);
                            }
                        });

                        final AnsarButton ansarButton = dialog.findViewById(R.id.submitButton);
                        ansarButton.setIcon(R.drawable.confirm);
                        ansarButton.setText(getString(R.string.pay));
                        ansarButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checks run in order and stop at the first failure: card
                                // empty, card not 19 characters, CVV2 under 3 characters, expiry
                                // empty, PIN under 5 characters. Each failure sets an error on
                                // that field, and nothing is sent.
                                if (!ansarButton.isEnabled()) return;

                                if (cardEditText.getValue().length() <= 0) {
                                    cardEditText.setError(getString(R.string.error_empty));
                                    return;
                                } else if (cardEditText.getValue().length() != 19) {
                                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                                    return;
                                } else if (cvv2View.getText().length() < 3) {
                                    cvv2View.setError(getString(R.string.error_cvv2));
                                    return;
                                } else if (expDateView.getText().length() <= 0) {
                                    expDateView.setError(getString(R.string.error_empty));
                                    return;
                                } else if (pinEditText.getText().length() < 5) {
                                    pinEditText.setError(getString(R.string.error_password_length));
                                    return;
                                }

                                // Loading is shown before the background task starts. The success
                                // path and the ServiceException path both restore the icon on the
                                // UI thread.
                                ansarButton.showLoadingKeepText();
                                TaskRunner.runInBackground(new BackgroundTask() {
                                    @Override
                                    public void run() {

                                        try {
                                            // CVV2 and expiry keep only their digits, so an expiry
                                            // shown as 05/09 is sent as 0509. The total is sent as
                                            // its plain decimal string, such as 15000.
                                            final String cardNumber = cardEditText.getValue().replaceAll(" ", "");
                                            // bill ids without the trailing separator
                                            CardServicePayWayChargeWithIdBean cardServicePayWayChargeWithIdBean = new CardServicePayWayChargeWithIdBean(cardNumber,
                                                    pinEditText.getText(), cvv2View.getText().replaceAll("[^\\d]", ""),
                                                    expDateView.getText().replaceAll("[^\\d]", ""),
                                                    billIds.substring(0, billIds.length() - 1), String.valueOf(totalAmount), plateNumber);

                                            // A ServiceException from payPlateToll skips both the
                                            // favorite save and the report dialog.
                                            final Pair myPair = BankService.getInstance(getBaseContext())
                                                    .payPlateToll(cardServicePayWayChargeWithIdBean, plateNumber);
                                            // This is only reached after payPlateToll returns, so
                                            // a card is saved only after a successful payment.
                                            saveCardToFavorites(cardNumber);
                                            TaskRunner.runOnUiThread(getBaseContext(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The pay dialog is dismissed first, and the report
                                                    // dialog is created in its place.
                                                    AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                                                    final Dialog dialog = AppUtils.createDialog(PlateInquityDetailActivity.this, R.layout.dialog_report3, true);
                                                    // The second element of the returned Pair must be a
                                                    // List, which is handed to the share dialog as the
                                                    // paid items.
                                                    final List payedPlates = (List) myPair.second;

                                                    AppUtils.setupShareDialog(PlateInquityDetailActivity.this, dialog, payedPlates);

                                                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                                                        @Override
                                                        public boolean onKey(DialogInterface arg0, int keyCode,
                                                                             KeyEvent event) {
                                                            // Back dismisses the report and calls
                                                            // saveCardToFavorites again, which finds the card
                                                            // already stored and returns. Returning true for
                                                            // every key code means the dialog consumes all keys,
                                                            // not only back.
                                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                                                                saveCardToFavorites(cardNumber);
                                                            }
                                                            return true;
                                                        }
                                                    });
                                                    ansarButton.showIcon();
                                                }
                                            });
                                        } catch (final ServiceException serviceException) {
                                            // On failure the pay dialog stays open with its
                                            // entered values, so the user can correct them and
                                            // submit again.
                                            TaskRunner.runOnUiThread(getBaseContext(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    ansarButton.showIcon();
                                                    AppUtils.showMessage(PlateInquityDetailActivity.this, serviceException.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }

                                    }
                                });

                            }
                        });

                        // Cancel closes the pay dialog and takes the main pay button out of its
                        // loading state.
                        final AnsarButton btnOk = dialog.findViewById(R.id.returnButton);
                        btnOk.setBackground(R.attr.background_rect11);
                        btnOk.setText(getString(R.string.cancel));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                                payButton.showIcon();
                            }
                        });
                    }
                });


            }
        });

        hideMenuIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground. Unregistering a receiver that is not registered would
        // throw.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed to the helper after the base class has handled it.
        PlateInquiryPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(smsReceiver, smsIntentFilter);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(this, R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * The scan result comes back through onActivityResult, which handles it only when
     * CardScanner.isScanRequest accepts the request code.
     */
    public void startCardScanner() {
        Intent intent = CardScanner.getScanIntent(this);
        startActivityForResult(intent, 51234);
    }


}
