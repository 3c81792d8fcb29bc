package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.cardservices.ChequeMenuFragment;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.SayadChequeActivationResponse;
import com.ellevio.mobilebankansar.model.SayadChequeLogin;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * Host of the card-service Sayyad cheque screens (ChequeMenuFragment and the screens it opens).
 * It first signs in to the Sayyad services with the card, its PIN, the customer number and the
 * national code (BankService.sayadChequeLogin); the requests of those screens carry the card and
 * PIN (as the payer) and the user id and session the bank answered.
 */
public class CardServicesSayyadChequeActivity extends BaseVoiceActivity {

    private static String cardNumber;
    private static String cardPin;
    private static String userId;
    private static String userToken;

    /**
     * Set to true once the customer number and national code are known; ChequeMenuFragment shows
     * them when it changes.
     */
    public final MutableLiveData<Boolean> customerInfo = new MutableLiveData<>();
    public String customerNumber;
    public String nationalCode;

    protected BackListener backHandler;
    private AnsarTextView subtitleView;
    private Dialog loginDialog;

    public static String getCardNumber() {
        return cardNumber;
    }

    public static String getCardPin() {
        return cardPin;
    }

    /**
     * Not getUserId: the device's Activity already has an instance method of that name.
     */
    public static String getSayyadUserId() {
        return userId;
    }

    public static String getUserToken() {
        return userToken;
    }

    /**
     * The login dialog's confirm button. busy[0] is true while a previous press is handled.
     */
    static void onLoginConfirmClick(CardServicesSayyadChequeActivity activity, AnsarButton button, AnsarEditTextView cardField, AnsarEditTextView pinField, AnsarEditTextView customerField, Boolean[] busy, CircularProgress progress, AnsarEditTextView nationalCodeField, AnsarTextView message, View view) {
        if (busy[0]) return;
        String card = AppUtils.persianToEnglishDigits(cardField.getText()).replaceAll("[^\\d]", "");
        String pin = AppUtils.persianToEnglishDigits(pinField.getText());
        String customer = AppUtils.persianToEnglishDigits(customerField.getText()).trim();
        String nationalId = AppUtils.persianToEnglishDigits(nationalCodeField.getText()).trim();
        if (card.length() != 16) {
            message.setText(activity.getString(R.string.error_invalid_card_number));
            return;
        }
        if (pin.length() == 0 || customer.length() == 0) {
            message.setText(activity.getString(R.string.error_empty));
            return;
        }
        if (!nationalId.matches("\\d{10}")) {
            message.setText(activity.getString(R.string.error_national_code));
            return;
        }
        busy[0] = true;
        button.showLoading();
        progress.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The bank checks the card and PIN and that they belong to this customer.
                    SayadChequeActivationResponse response = BankService.getInstance(activity).sayadChequeLogin(new SayadChequeLogin("", customer, nationalId), card, pin);
                    TaskRunner.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            cardNumber = card;
                            cardPin = pin;
                            userId = response.getRequestId();
                            userToken = response.getSayadSessionId();
                            activity.customerNumber = customer;
                            activity.nationalCode = nationalId;
                            activity.customerInfo.setValue(true);
                            activity.loginDialog.dismiss();
                            activity.showFragment(new ChequeMenuFragment(), activity.getString(R.string.card_services_tab22));
                        }
                    });
                } catch (final ServiceException e) {
                    AppUtils.logException(e);
                    TaskRunner.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            busy[0] = false;
                            progress.setVisibility(View.GONE);
                            button.showText();
                            message.setText(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * The login dialog's clear button: empties the fields and ends a pending press.
     */
    static void onLoginClearClick(CardServicesSayyadChequeActivity activity, Boolean[] busy, CircularProgress progress, AnsarEditTextView cardField, AnsarEditTextView pinField, AnsarEditTextView customerField, View view) {
        busy[0] = false;
        progress.setVisibility(View.GONE);
        cardField.setText("");
        pinField.setText("");
        customerField.setText("");
        AnsarEditTextView nationalCodeField = activity.loginDialog.findViewById(R.id.national_code);
        nationalCodeField.setText("");
    }

    private void showLoginDialog() {
        loginDialog = AppUtils.createDialog(this, R.layout.dialog_sayyad_login, false);
        AnsarEditTextView cardField = loginDialog.findViewById(R.id.card_number);
        cardField.setHint(getString(R.string.add_card_number));
        AnsarEditTextView pinField = loginDialog.findViewById(R.id.pin);
        pinField.setHint(getString(R.string.pin));
        AnsarEditTextView customerField = loginDialog.findViewById(R.id.customer_number);
        customerField.setHint(getString(R.string.customer_number));
        AnsarEditTextView nationalCodeField = loginDialog.findViewById(R.id.national_code);
        nationalCodeField.setHint(getString(R.string.national_code));
        AnsarTextView message = loginDialog.findViewById(R.id.desc);
        CircularProgress progress = loginDialog.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
        Boolean[] busy = new Boolean[]{false};
        AnsarButton submit = loginDialog.findViewById(R.id.button);
        submit.setText(getString(R.string.confirm));
        submit.setOnClickListener(new ChequeSubmitClickListener(this, submit, cardField, pinField, customerField, busy, progress, nationalCodeField, message));
        AnsarButton clear = loginDialog.findViewById(R.id.clear);
        clear.setText(getString(R.string.clear));
        clear.setOnClickListener(new ChequeProgressClickListener(this, busy, progress, cardField, pinField, customerField));
    }

    public void showFragment(Fragment fragment, String subtitle) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            fragmentTransaction.replace(R.id.sayyad_cheque_container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();
            AppUtils.hideKeyboardDelayed(getCurrentFocus());
            subtitleView.setText(subtitle);
        }
    }

    public void setBackHandler(BackListener backHandler) {
        this.backHandler = backHandler;
    }

    public void setTitle(String title) {
        subtitleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.doBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sayyad_cheque);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        AnsarTextView title = actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services_tab22));
        actionBar.setCustomView(actionBarView);
        showLoginDialog();
    }

    @Override
    protected void onDestroy() {
        backHandler = null;
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }
}
