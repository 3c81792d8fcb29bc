/*
 * Lets the user buy a mobile data package and pay for it by bank card. The package details arrive
 * as intent extras, and the screen collects the card, CVV2, expiry date, PIN and the mobile number
 * to charge. Two flows start from buttons: the dynamic pass button asks for a one-time password,
 * and the pay button checks every field and runs the purchase in a background task before showing
 * a shareable receipt. An SMS receiver, active between onResume and onPause, puts a received code
 * into the PIN field through onTextEntered. Contact picking and card scanning go through
 * ChargeDataPermissionHelper and come back through onActivityResult.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CardServiceBuyDataBean;
import com.ellevio.mobilebankansar.model.DataConfigBean;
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
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.List;

/**
 * Implements TextEnteredListener so that the SMSCodeReceiver built in onCreate can pass each code
 * it receives to onTextEntered.
 */
public class CardServiceChargeDataActivity extends BaseVoiceActivity implements TextEnteredListener {

    private ImageView menuIcon1;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private AnsarTextView subtitleView;
    private Toolbar toolbar;
    private ViewGroup actionBarView;

    /**
     * These values are read from the durationInHour and symTypeId extras and are only displayed in
     * the package summary.
     */
    private String duration;
    private String symType;

    /**
     * itemName, price and itemId go into the purchase request. price and operatorName are also
     * sent with the dynamic pass request.
     */
    private String itemName;
    private String price;
    private String dataConfigJson;
    private String operatorName;
    private long itemId;

    private AnsarCardFavoriteEditTextView cardField;
    private AnsarEditTextView pinField;
    private AnsarEditTextView cvv2Field;
    private AnsarEditTextView expDateField;
    private AnsarMobileFavoriteEditTextView mobileField;

    private AnsarButton payButton;
    private AnsarButton contactsButton;
    private AnsarButtonDynamicPass dynamicPassButton;

    private AnsarTextView timeView;
    private AnsarTextView typeView;
    private AnsarTextView operatorView;
    private AnsarTextView nameView;
    private AnsarTextView amountView;
    private SMSCodeReceiver smsReceiver;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);

    private DataConfigBean[] configs = new DataConfigBean[0];
    /**
     * Lenient Gson lets the dataConfigBean extra be parsed even when its JSON is not strictly well
     * formed.
     */
    private Gson gson = new GsonBuilder().setLenient().create();
    /**
     * This config holds a comma-separated list of accepted mobile prefixes. When it is null, both
     * mobile checks accept any number of 11 or more characters.
     */
    private DataConfigBean dataConfigBean;
    /**
     * Matches incoming SMS broadcasts. onResume registers smsReceiver with it.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Records the paying card as a card-service favorite after a successful purchase. The insert
     * is skipped when a favorite with the same number already exists, so repeated payments with
     * one card store it only once. The method is called from inside the background purchase task,
     * which keeps these database calls off the UI thread.
     */
    private void saveCardFavorite(String cardNumber) {
        List<FavoriteRoom> array = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
        if (array.size() > 0)
            return;

        FavoriteRoom favorite = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favorite.setSrc(true);
        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favorite);
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
    }

    /**
     * Checks the mobile number with the same rules the pay button uses before asking for a
     * one-time password. The number needs at least 11 characters and, when a config is present,
     * must start with one of its prefixes. For example, with prefixes "0912,0935", "09351234567"
     * passes and "09191234567" is marked as an error.
     */
    private void requestDynamicPass() {
        if (!payButton.isEnabled())
            return;

        String mobileNum = mobileField.getText();
        if (mobileNum.length() < 11) {
            mobileField.setError(getString(R.string.error_mobile_num));
            return;
        }

        if (dataConfigBean != null) {
            String[] pres = dataConfigBean.getPreNumber().split(",");
            boolean accept = false;
            for (String pre : pres) {
                if (mobileNum.startsWith(pre)) {
                    accept = true;
                    break;
                }
            }

            if (!accept) {
                mobileField.setError(getString(R.string.error_mobile_num));
                return;
            }
        }
        // The card number is sent without its grouping spaces, so "1234 5678 9012 3456" becomes 16
        // plain digits.
        dynamicPassButton.requestDynamicPass(cardField.getValue().replaceAll(" ", ""), price, DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), operatorName, new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(activity, getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(final ServiceException exception) {
                // onError goes through TaskRunner.runOnUi before showing its message, while
                // onSuccess shows its message directly.
                TaskRunner.runOnUi(getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(activity, exception.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, true);
    }

    @Override
    public void onTextEntered(String message) {
        // smsReceiver calls this with the code taken from an OTP message, and the code fills the
        // PIN field so the user does not have to type it.
        assert pinField != null;
        pinField.setText(message);
        AppUtils.logDebug("sms code card service cart to card received");
    }

    @Override
    public void finish() {
        super.finish();
        // Every way of leaving this screen uses the enter/exit animation. That includes the back
        // key on the receipt dialog, which calls finish.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void showPermissionSettings() {
        AppUtils.showPermissionDeniedDialog(this);
    }

    public void hideMenuIcons() {
        assert menuIcon1 != null;
        menuIcon1.setVisibility(View.GONE);
        assert menuIcon2 != null;
        menuIcon2.setVisibility(View.GONE);
        assert menuIcon3 != null;
        menuIcon3.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) return;
            Uri contactData = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            // Only the phone number column of the picked contact's URI is queried. The finally
            // block closes the cursor even if reading it throws.
            Cursor c = activity.getContentResolver().query(contactData, projection, null, null, null);
            try {
            if (c != null && c.moveToFirst()) {
                int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String num = c.getString(phoneIndex);
                // Every non-digit character is removed first, including spaces, dashes and a
                // leading plus, so that the prefix checks see digits only.
                num = num.replaceAll("[^\\d]", "");
                // Example: "+98 912 123 4567" becomes "989121234567" and then "09121234567". That
                // has 11 digits and is accepted. A number of any other shape shows an error and
                // resets the field to "09".
                if (num.startsWith("09") || (num.startsWith("989"))) {
                    // Convert the international 989... form to the local 09... form
                    if (num.startsWith("989")) {
                        num = "09" + num.substring(3);
                    }
                    if (num.length() == 11) {
                        mobileField.setText(num);
                    } else {
                        AppUtils.showMessageRes(activity, R.string.error_mobile_num, Toast.LENGTH_LONG);
                        mobileField.setText("09");
                    }
                } else {
                    AppUtils.showMessageRes(activity, R.string.error_mobile_num, Toast.LENGTH_LONG);
                    mobileField.setText("09");
                }

            }
            } finally {
                if (c != null) c.close();
            }
        }

        // A scanned number is applied to the card field only when the scanner returns exactly 16
        // digits.
        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == RESULT_OK && data != null) {
                ScanResult scanResult = CardScanner.getScanResult(data);
                if (scanResult.cardNumber.length() == 16)
                    cardField.setSelection(scanResult.cardNumber);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan shows an error only when the scanner marks it as failed, so a
                // user who simply backs out sees no message.
                if (data != null && data.getBooleanExtra(CardScanner.EXTRA_SCAN_FAILED, false))
                    AppUtils.showMessage(this, getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is the reference the callbacks below use as their context, so it is assigned
        // before any setup runs.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_service_charge_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.custom_actionbar_child, null);
        AnsarTextView title = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services_tab13));
        actionBar.setCustomView(actionBarView);

        ImageView up = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        up.setImageResource(R.drawable.logo2);
        up.setPadding(8, 8, 8, 8);

        menuIcon1 = (ImageView) actionBarView
                .findViewById(R.id.actionbar_menu);
        menuIcon2 = (ImageView) actionBarView
                .findViewById(R.id.actionbar_menu2);
        menuIcon3 = (ImageView) actionBarView
                .findViewById(R.id.actionbar_menu3);

        hideMenuIcons();

        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        // Without extras, every package field stays null and dataConfigBean stays unset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            duration = extras.getString("durationInHour");
            symType = extras.getString("symTypeId");
            itemName = extras.getString("name");
            price = extras.getString("price");
            operatorName = extras.getString("operatorName");
            dataConfigJson = extras.getString("dataConfigBean");
            // Gson returns null for a null JSON string, and a null config turns off the mobile
            // prefix check.
            dataConfigBean = gson.fromJson(dataConfigJson, DataConfigBean.class);
            itemId = extras.getLong("id");
        }

        timeView = (AnsarTextView) findViewById(R.id.time);
        typeView = (AnsarTextView) findViewById(R.id.type);
        operatorView = (AnsarTextView) findViewById(R.id.operator_name);
        nameView = (AnsarTextView) findViewById(R.id.name);
        amountView = (AnsarTextView) findViewById(R.id.amount);

        timeView.setText(duration);
        typeView.setText(symType);
        operatorView.setText(operatorName);
        // Only the text before the first "/" is shown. For example, "5GB/30 days" is displayed as
        // "5GB".
        String[] splits = itemName.split("/");
        if (splits == null || splits.length == 0) {
            nameView.setText(itemName);
        } else {
            nameView.setText(splits[0]);
        }

        // The price is shown grouped in thousands, followed by a fixed currency suffix.
        amountView.setText(AppUtils.formatWithThousandsSeparator(price) + " \u0631\u06cc\u0627\u0644 ");

        cardField = (AnsarCardFavoriteEditTextView) findViewById(R.id.card_spinner);
        pinField = (AnsarEditTextView) findViewById(R.id.pin);
        payButton = (AnsarButton) findViewById(R.id.button);
        cvv2Field = (AnsarEditTextView) findViewById(R.id.cvv2);
        expDateField = (AnsarEditTextView) findViewById(R.id.expdate);
        mobileField = (AnsarMobileFavoriteEditTextView) findViewById(R.id.mobile);
        contactsButton = (AnsarButton) findViewById(R.id.contacts);
        dynamicPassButton = (AnsarButtonDynamicPass) findViewById(R.id.dynamicPass);

        mobileField.setIcon(R.drawable.mobile);
        mobileField.setHint(getString(R.string.mobile_number));
        // The field starts with "09" and is limited to 11 characters, the length the mobile checks
        // require. The cursor is placed after the prefix so typing continues from there.
        mobileField.setMax(11);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setText("09");
        mobileField.enableFavorites();
        mobileField.setSelection(mobileField.getText().length());

        cardField.setIcon(R.drawable.card_detail);
        cardField.setText(getString(R.string.from_card));
        cardField.showInfo();
        cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

        cvv2Field.setContextDisabled(true);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.maskText();
        // CVV2 is masked, numeric and at most 4 digits. The pay check requires at least 3.
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInputLayoutFont();
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDateInput();
        // The expiry date starts as "0000". The pay check only requires it to be non-empty, and
        // non-digit characters are stripped before sending.
        expDateField.setText("0000");

        pinField.setIcon(R.drawable.pin);
        pinField.setHint(getString(R.string.pin));
        pinField.maskText();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pinField.setContextDisabled(false);

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));

        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        // The contacts button only asks ChargeDataPermissionHelper for permission. The picked
        // contact comes back in onActivityResult under request 1000.
        contactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeDataPermissionHelper.requestContactsPermission(CardServiceChargeDataActivity.this);
            }
        });

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        // This handler checks the card first, and requestDynamicPass then checks the mobile
        // number. A length of 19 characters is a 16-digit card number shown with three spaces.
        dynamicPassButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled())
                    return;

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

        // The checks run in a fixed order and stop at the first failure, marking only that field.
        // The order is: mobile length and prefix, card present and 19 characters, CVV2 of at least
        // 3, expiry non-empty, PIN of at least 5.
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled())
                    return;

                String mobileNum = mobileField.getText();
                if (mobileNum.length() < 11) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (dataConfigBean != null) {
                    String[] pres = dataConfigBean.getPreNumber().split(",");
                    boolean accept = false;
                    for (String pre : pres) {
                        if (mobileNum.startsWith(pre)) {
                            accept = true;
                            break;
                        }
                    }

                    if (!accept) {
                        mobileField.setError(getString(R.string.error_mobile_num));
                        return;
                    }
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

                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                // The button shows progress until either the success path or the error path
                // restores it with showIcon.
                payButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        String cardNumber = cardField.getValue().replaceAll(" ", "");
                        try {
                            // CVV2 and expiry are stripped to digits, and itemId is converted to
                            // its decimal string.
                            CardServiceBuyDataBean dataBean = new CardServiceBuyDataBean(cardNumber, pinField.getText(), cvv2Field.getText().replaceAll("[^\\d]", ""),
                                    expDateField.getText().replaceAll("[^\\d]", ""), mobileField.getText(), itemId + "", itemName, price);
                            // This blocking bank call runs on the background thread. The second
                            // element of the returned Pair is the list that the receipt share
                            // dialog shows.
                            final Pair result = BankService.with(activity)
                                    .buyCardServiceData(dataBean);

                            saveCardFavorite(cardNumber);

                            TaskRunner.runOnUi(activity, new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.dismissDialog(activity);
                                    final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_report3, true);
                                    AppUtils.setupShareDialog(activity, dialog, (List) result.second);
                                    // The back key closes the receipt and finishes the activity.
                                    // Returning true consumes every key, so no other key closes
                                    // the dialog.
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                            if (i == KeyEvent.KEYCODE_BACK) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                            return true;
                                        }
                                    });
                                    // After a successful payment the card, PIN, CVV2 and expiry
                                    // fields are cleared and the dynamic pass button is reset. The
                                    // mobile number is kept.
                                    pinField.setText("");
                                    cardField.clearText();
                                    cvv2Field.setText("");
                                    expDateField.setText("");
                                    dynamicPassButton.reset();
                                    payButton.showIcon();
                                }
                            });

                        } catch (final ServiceException exception) {
                            // On a service error the message is shown and the button restored on
                            // the UI thread, and the fields keep their values so the user can
                            // retry.
                            TaskRunner.runOnUi(activity, new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(activity, exception.getMessage(), Toast.LENGTH_LONG);
                                    payButton.showIcon();
                                }
                            });
                            AppUtils.logException(exception);
                        }
                    }
                });
            }
        });

        ImageView scanCard = (ImageView) findViewById(R.id.scan_card);
        scanCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeDataPermissionHelper.requestCameraPermission(CardServiceChargeDataActivity.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so SMS codes are received
        // only while the screen is in the foreground.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded to ChargeDataPermissionHelper together with their request
        // code.
        ChargeDataPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(smsReceiver, smsFilter);
    }

    public void startCardScanner() {
        Intent intent = CardScanner.createScanIntent(this);
        // The scan result comes back through onActivityResult, where CardScanner.isScanRequest
        // routes it to the scan branch.
        startActivityForResult(intent, 51234);
    }

    public void onScanPermissionDenied() {
        AppUtils.showMessageRes(this, R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void pickContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The picker starts only when some app can handle it, which avoids
        // ActivityNotFoundException on devices without one. The request code 1000 matches the
        // contact branch of onActivityResult.
        if (pickContact.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickContact, 1000);
        }
    }

    public void onContactsPermissionDenied() {
        AppUtils.showMessageRes(this, R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionError() {
        AppUtils.showPermissionDeniedDialog(this);
    }
}
