package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.contacts.sync.utils.ContactsBackgroundSync;
import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.EncryptionMigrator;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.Locale;

import ly.count.android.sdk.DeviceInfo;

public final class LoginFragment extends BaseFragment implements TextEnteredListener {

    private boolean navigating = false;
    private CancellationSignal cancellationSignal;
    private int fingerprintAttemptsLeft = 5;
    private String fingerprintError;
    private ImageView fingerprintIcon;
    private AnsarEditTextView passwordField;
    private AnsarSpinnerView passwordTypeSpinner;
    private AnsarButton loginButton;
    private ImageView logoImage;
    private BillReminderNotification billReminder;
    private BillNotification billNotification;
    private boolean hasSavedUsername = false;
    private AnsarEditTextView ticketField = null;
    private AnsarButton confirmButton = null;
    private SMSCodeReceiver smsCodeReceiver;
    private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        hideToolbar();

        hasSavedUsername = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "").length() > 0;

        final TextView forgetUserPass = (TextView) rootView.findViewById(R.id.forgotpass);
        AppUtils.styleAsLink(getContext(), forgetUserPass);
        forgetUserPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://ebank.bank.example/webbank/login/userAccountPage.action?strategy=SIGN_UP&lang=fa&channel=MOBILE_SERVICES"));
                startActivity(intent);
            }
        });

        logoImage = (ImageView) rootView.findViewById(R.id.imageView2);

        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("NIGHT_THEME", false))
            logoImage.setImageResource(R.drawable.logo2);
        else
            logoImage.setImageResource(R.drawable.logo);

        TextView logoText = (TextView) rootView.findViewById(R.id.version);
        logoText.setText(getString(R.string.app_name) + " " + getString(R.string.version) + " " + HamrahBankAnsarApplication.getInstance().getVersionName());
        logoText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        AnsarButton card_services = (AnsarButton) rootView.findViewById(R.id.card_services);
        card_services.setText(getString(R.string.card_services));
        card_services.setIcon(R.drawable.card);
        card_services.setBackground(R.attr.background_rect9);
        card_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCardServices();
            }
        });

        AnsarButton information = (AnsarButton) rootView.findViewById(R.id.information);
        information.setText(getString(R.string.information));
        information.setIcon(R.drawable.info_icon);
        information.setBackground(R.attr.background_rect9);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInformation();
            }
        });

        final AnsarEditTextView usernameField = (AnsarEditTextView) rootView.findViewById(R.id.usernameEdittext);
        passwordField = (AnsarEditTextView) rootView.findViewById(R.id.passwordEdittext);

        usernameField.setHint(getString(R.string.username));
        usernameField.setIcon(R.drawable.login_username);
        usernameField.resetFont();
        usernameField.setInfoVisible(false);
        usernameField.setContextDisabled(true);

        if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SHOW_USERNAME", true)) {
            usernameField.maskText();
        }

        passwordField.setIcon(R.drawable.login_password);
        passwordField.maskText();
        passwordField.setHint(getString(R.string.password));
        passwordField.resetFont();
        passwordField.setInfoVisible(false);
        passwordField.setContextDisabled(true);

        passwordTypeSpinner = (AnsarSpinnerView) rootView.findViewById(R.id.password_type);
        passwordTypeSpinner.setIcon(R.drawable.pin2);
        passwordTypeSpinner.setTextVisible(false);

        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add(getString(R.string.password_type_normal));
        spinnerList.add(getString(R.string.password_type_otp));

        StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, spinnerList);

        passwordTypeSpinner.setAdapter(adapter);

        passwordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                passwordField.setText("");
                String text = (String) adapterView.getItemAtPosition(i);
                CGataTTS.getInstance().speak(text);
                // Normal password vs. numeric one-time password
                if (i == 0)
                    passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        passwordTypeSpinner.setSelection(0);

        try {
            if (hasSavedUsername) {
                String savedUsername = BankService.getInstance(getActivity()).getSavedUsername();
                usernameField.setText(savedUsername);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        loginButton = (AnsarButton) rootView.findViewById(R.id.loginButton);
        loginButton.setText(getString(R.string.enter));
        loginButton.setIcon(R.drawable.login);
        final ImageView infoImage = (ImageView) rootView.findViewById(R.id.info_image);
        final RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_rel);
        infoLayout.setVisibility(View.GONE);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoLayout.getVisibility() == View.GONE) {
                    infoLayout.setVisibility(View.VISIBLE);
                    infoLayout.requestFocus();
                } else
                    infoLayout.setVisibility(View.GONE);
            }
        });

        ImageView mic = (ImageView) rootView.findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HamrahBankAnsarApplication.getInstance().sessionActive = true;
                ((LoginActivity) getActivity()).onTop();
            }
        });

        fingerprintIcon = (ImageView) rootView.findViewById(R.id.fingerprint);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loginButton.isEnabled())
                    return;

                final String username = usernameField.getText();
                final String password = passwordField.getText();
                final boolean otp = passwordTypeSpinner.getSelectedItemPosition() != 0;

                if (username.length() == 0) {
                    usernameField.setError(getString(R.string.error_empty));
                    return;
                }

                if (password.length() == 0) {
                    passwordField.setError(getString(R.string.error_empty));
                    return;
                }

                loginButton.showLoadingKeepText();

                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).savePassword(password);
                            final Pair<String, Boolean> login = BankService.getInstance(getActivity()).login(username, otp);

                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    String savedUsername;
                                    try {
                                        savedUsername = BankService.getInstance(getActivity()).getSavedUsername();
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                        savedUsername = "";
                                    }

                                    if (!otp) {
                                        try {

                                            String fingerprintPassword = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");
                                            if (fingerprintPassword.length() > 0) {
                                                fingerprintPassword = new EncryptionMigrator(getActivity()).decrypt(fingerprintPassword, null);
                                                if (!password.equals(AppUtils.stripRandomKey(fingerprintPassword))) {
                                                    String newPass = new EncryptionMigrator(getActivity()).encrypt(password + HamrahBankAnsarApplication.getInstance().random(), null);
                                                    SharedPreferences.Editor editor;

                                                    editor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
                                                    editor.putString("FINGER_PRINT", newPass);
                                                    editor.apply();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppUtils.logException(ex);
                                        }
                                    }

                                    if (!username.equals(savedUsername) && savedUsername.length() > 0) {
                                        final Dialog clearDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_login_changed_username_clear_data, false);
                                        ((AnsarTextView) clearDialog.findViewById(R.id.cleardataTitle)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_all)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_all2)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_1)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_2)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_3)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_4)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_5)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                        ((AnsarTextView) clearDialog.findViewById(R.id.clear_data_6)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                                        AnsarButton clearYes = (AnsarButton) clearDialog.findViewById(R.id.exitYes);
                                        AnsarButton clearNo = (AnsarButton) clearDialog.findViewById(R.id.exitNo);
                                        clearYes.setIcon(R.drawable.confirm);

                                        clearYes.setText(getString(R.string.confirm));
                                        clearNo.setBackground(R.attr.background_rect11);
                                        clearNo.setText(getString(R.string.cancel));

                                        clearYes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    hasSavedUsername = false;
                                                    loginButton.showIcon();
                                                    HamrahBankAnsarApplication.getInstance().getDatabase().cleanAll();
                                                    BankService.getInstance(getActivity()).clearLoginData();
                                                    loginButton.performClick();
                                                    clearDialog.dismiss();
                                                } catch (ServiceException e) {
                                                    AppUtils.logException(e);
                                                }

                                            }
                                        });

                                        clearNo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                loginButton.showIcon();
                                                clearDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        verifyLogin(username, login.first, (boolean) login.second);
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    loginButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        if (getArguments() != null) {
            billNotification = getArguments().getParcelable("bill");
            this.billReminder = getArguments().getParcelable("bill_reminder");
            getArguments().clear();
        }

        ImageView themeImage = (ImageView) rootView.findViewById(R.id.theme_image);
        themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog themeDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_theme, true);
                ((AnsarTextView) themeDialog.findViewById(R.id.cleardataTitle)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final RadioButton lightRadio = (RadioButton) themeDialog.findViewById(R.id.radio_light);
                final RadioButton darkRadio = (RadioButton) themeDialog.findViewById(R.id.radio_dark);
                SwitchCompat autoThemeSwitch = (SwitchCompat) themeDialog.findViewById(R.id.theme_switch);

                final boolean night = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("NIGHT_THEME", false);
                darkRadio.setChecked(night);
                lightRadio.setChecked(!night);
                final boolean[] autoTheme = {HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("AUTO_THEME", true)};
                autoThemeSwitch.setChecked(autoTheme[0]);

                lightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (autoTheme[0]) {
                            AppUtils.showMessageRes(getActivity(), R.string.dark_theme_auto_enabled_error, Toast.LENGTH_LONG);
                            lightRadio.setChecked(!b);
                            return;
                        }
                        if (b) {
                            if (night) {
                                darkRadio.setChecked(!b);
                                AppUtils.dismissDialog(getActivity());
                                setNightTheme(false);
                            }
                        }
                    }
                });

                darkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (autoTheme[0]) {
                            AppUtils.showMessageRes(getActivity(), R.string.dark_theme_auto_enabled_error, Toast.LENGTH_LONG);
                            darkRadio.setChecked(!b);
                            return;
                        }
                        if (b) {
                            if (!night) {
                                lightRadio.setChecked(!b);
                                AppUtils.dismissDialog(getActivity());
                                setNightTheme(true);
                            }
                        }
                    }
                });

                autoThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferences.Editor editor;

                        editor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
                        editor.putBoolean("AUTO_THEME", b);
                        editor.apply();

                        autoTheme[0] = b;

                        if (b)
                            AppUtils.showMessageRes(getActivity(), R.string.auto_theme_enabled, Toast.LENGTH_SHORT);
                        else
                            AppUtils.showMessageRes(getActivity(), R.string.auto_theme_disabled, Toast.LENGTH_SHORT);

                        if (b) {
                            if (isDarkMode()) {
                                if (!night) {
                                    AppUtils.dismissDialog(getActivity());
                                    setNightTheme(true);
                                }
                            } else {
                                if (night) {
                                    AppUtils.dismissDialog(getActivity());
                                    setNightTheme(false);
                                }
                            }

                        }

                    }
                });

            }
        });

        smsCodeReceiver = new SMSCodeReceiver();
        smsCodeReceiver.setListener(this);
        smsCodeReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        showSmsReaderDialog();

        setBackHandler((BackListener) null);

        return rootView;
    }

    private void showSmsReaderDialog() {
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("IS_ASK_FOR_SMS_CODE_READER", true)) {
            if (!HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SMS_CODE_READER", false)) {
                final Dialog smsReaderDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true);
                ((AnsarTextView) smsReaderDialog.findViewById(R.id.cleardataTitle)).setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                ((AnsarTextView) smsReaderDialog.findViewById(R.id.cleardataTitle)).setText(R.string.sms_code_reader_dialog_title);
                ((AnsarTextView) smsReaderDialog.findViewById(R.id.security_desc)).setText(R.string.sms_code_reader_dialog_text);

                final AnsarButton confirm = (AnsarButton) smsReaderDialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.activate2));
                AnsarButton cancel = (AnsarButton) smsReaderDialog.findViewById(R.id.exitNo);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                        SmsPermissionHelper.requestSmsPermission(LoginFragment.this);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SmsPermissionHelper.onSmsPermissionResult(this, requestCode, grantResults);
    }

    public void enableSmsCodeReader() {
        HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SMS_CODE_READER", true).apply();
        AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_enabled, Toast.LENGTH_SHORT);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void disableSmsReaderPrompt() {
        AppUtils.getSansTypeface(getActivity());
        HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("IS_ASK_FOR_SMS_CODE_READER", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigating = false;
        setupFingerprint();
        getActivity().registerReceiver(this.smsCodeReceiver, this.smsIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(this.smsCodeReceiver);
    }

    @Override
    public void onTextEntered(String str) {
        assert ticketField != null;
        ticketField.setText(str);
        assert confirmButton != null;
        confirmButton.performClick();
        AppUtils.logDebug("sms code login");
    }

    private void setupFingerprint() {
        if (fingerprintIcon == null)
            return;

        if (passwordField == null)
            return;

        if (loginButton == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getActivity().isFinishing()) {
            KeyguardManager keyguardManager = HamrahBankAnsarApplication.getInstance().getKeyguardManager();
            FingerprintManager fingerprintManager = HamrahBankAnsarApplication.getInstance().getFingerprintManager();

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                return;
            }

            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                fingerprintError = getString(R.string.error_fingerprint_not_supported);
                fingerprintIcon.setVisibility(View.GONE);
            } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                fingerprintError = getString(R.string.error_fingerprint_permission);
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintError = getString(R.string.error_fingerprint_no_fingerprints);
            } else if (!keyguardManager.isKeyguardSecure()) {
                fingerprintError = getString(R.string.error_fingerprint_keyguard);
            }

            fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.showMessage(getActivity(), fingerprintError, Toast.LENGTH_LONG);
                }
            });

            String encryptedFingerPrint = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");
            if (encryptedFingerPrint.length() == 0) {
                fingerprintError = getString(R.string.error_fingerprint_not_set);
                fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.showMessage(getActivity(), fingerprintError, Toast.LENGTH_LONG);
                    }
                });
            } else {
                cancellationSignal = new CancellationSignal();

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                fingerprintIcon.setImageResource(R.drawable.fingerprint);
                fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!getActivity().isFinishing())
                            AppUtils.showMessage(getActivity(), getString(R.string.fingerprint_enable), Toast.LENGTH_SHORT);
                    }
                });

                if (fingerprintManager == null)
                    return;

                fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        AppUtils.logDebug("errorcode = " + errorCode);
                        AppUtils.logDebug("errString = " + errString);
                        if (!getActivity().isFinishing() && !navigating)
                            AppUtils.showMessage(getActivity(), getString(R.string.error_fingerprint_try), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (!getActivity().isFinishing() && !navigating) {

                            fingerprintAttemptsLeft--;
                            if (fingerprintAttemptsLeft > 0) {
                                String attemptsString = String.format(Locale.US, "%s %d %s", getString(R.string.fingerprint_attempt1), fingerprintAttemptsLeft, getString(R.string.fingerprint_attempt2));
                                AppUtils.showMessage(getActivity(), attemptsString, Toast.LENGTH_SHORT);
                            } else {
                                if (cancellationSignal != null)
                                    cancellationSignal.cancel();

                                HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putString("FINGER_PRINT", "").commit();
                                AppUtils.showMessage(getActivity(), getString(R.string.fingerprint_attempt_disabled), Toast.LENGTH_LONG);
                                fingerprintError = getString(R.string.error_fingerprint_not_set);
                                fingerprintIcon.setImageResource(R.drawable.fingerprint_disabled);
                                fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AppUtils.showMessage(getActivity(), fingerprintError, Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        AppUtils.logDebug("helpCode = " + helpCode);
                        AppUtils.logDebug("helpString = " + helpString);
                        if (!getActivity().isFinishing() && !navigating)
                            AppUtils.showMessage(getActivity(), getString(R.string.error_fingerprint_try), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        AppUtils.logDebug("success");

                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    String encryptedFingerPrint = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");
                                    final String fingerprint = new EncryptionMigrator(getActivity()).decrypt(encryptedFingerPrint, null);
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            passwordTypeSpinner.setSelection(0);
                                            passwordField.setText(AppUtils.stripRandomKey(fingerprint));
                                            loginButton.performClick();
                                        }
                                    });

                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }
                        });
                    }
                }, null);
            }
        } else {
            fingerprintError = getString(R.string.error_fingerprint_not_supported);
            fingerprintIcon.setVisibility(View.GONE);
        }
    }

    private void verifyLogin(final String username, final String lastLogin, final boolean enterOTP) {

        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    sendDeviceInfo();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (!enterOTP) {
                                loginButton.showIcon();
                                showSyncContactsDialog(lastLogin, username);
                            } else {
                                TaskRunner.runInBackground(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).requestSecurityTicket();
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                                    showSecurityTicketDialog(lastLogin, username);
                                                }
                                            });
                                        } catch (final ServiceException e) {
                                            AppUtils.logException(e);
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                    loginButton.showIcon();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (final ServiceException e) {
                    AppUtils.logException(e);
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            loginButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    private void navigateToMain(final Dialog contactsDialog, final String username, final String lastLogin) {
        AppUtils.logDebug("contacts end");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            contactsDialog.dismiss();
            final Activity activity = getActivity();
            TaskRunner.runInBackground(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        BankService.getInstance(activity).syncContacts(username);
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                }
            });

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("last_login", lastLogin);
            intent.putExtra("first_time", !hasSavedUsername);
            intent.putExtra("bill", billNotification);
            intent.putExtra("bill_reminder", billReminder);

            billNotification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cancellationSignal != null)
                    cancellationSignal.cancel();
            }

            navigating = true;
            AppUtils.startActivitySafely(getActivity(), intent);
            getActivity().finish();
            }
        }, 1000);
    }

    private void showSyncContactsDialog(String lastLogin, String username) {
        final Dialog contactsDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sync_contacts, false);
        ContactsBackgroundSync.INSTANCE.startContactsSync(() -> navigateToMain(contactsDialog, username, lastLogin));
    }

    private void showSecurityTicketDialog(final String lastLogin, final String username) {
        final Dialog securityTicket = AppUtils.createAndShowDialog(getActivity(), R.layout.dialog_security_ticket, false, false);

        String mobile = "";
        try {
            mobile = BankService.getInstance(getActivity()).getMobileNumber();
        } catch (ServiceException e) {
            AppUtils.logException(e);
        }

        if (mobile.startsWith("98"))
            mobile = mobile.replaceFirst("98", "0");

        AppUtils.logDebug("mobileee = " + mobile);

        confirmButton = (AnsarButton) securityTicket.findViewById(R.id.exitYes);
        confirmButton.showText();
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.hideIconAndProgress();
        // The number is wrapped in left-to-right embedding marks so it shows correctly inside right-to-left text
        String desc1 = getString(R.string.ticket_desc1) + "\u202A" + mobile + "\u202C" + getString(R.string.ticket_desc2);
        AppUtils.logDebug(" mobileee  = " + desc1);
        ((AnsarTextView) securityTicket.findViewById(R.id.cleardataTitle)).setText(getString(R.string.Authentication));
        ((AnsarTextView) securityTicket.findViewById(R.id.security_desc)).setText(desc1);
        final CircularProgress progressBar = (CircularProgress) securityTicket.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        final AnsarTextView countDownTextView = (AnsarTextView) securityTicket.findViewById(R.id.count_down_text);
        final AnsarTextView countDownLabel = (AnsarTextView) securityTicket.findViewById(R.id.count_down_label);
        countDownTextView.setText("00:00");
        countDownLabel.setText(getString(R.string.get_ticket));

        countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));

        final boolean[] finished = {false};
        final int[] seconds = {59};
        final CountDownTimer countDownTimer = new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seconds[0]--;
                String text = String.format(Locale.US, "%s%s", "00:", AppUtils.padTwoDigits(seconds[0]));
                countDownTextView.setText(text);
                AppUtils.logDebug(text);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
                countDownTextView.setText("00:00");
                countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
            }
        };

        countDownTimer.start();

        countDownLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!finished[0])
                    return;

                progressBar.setVisibility(View.VISIBLE);
                countDownLabel.setVisibility(View.INVISIBLE);

                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).requestSecurityTicket();
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                    seconds[0] = 59;
                                    countDownTimer.start();
                                    finished[0] = false;

                                    progressBar.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                }
                            });
                        } catch (final ServiceException e) {
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    loginButton.showIcon();

                                    progressBar.setVisibility(View.INVISIBLE);
                                    countDownLabel.setVisibility(View.VISIBLE);
                                    countDownTextView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray2));
                                    countDownLabel.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                                }
                            });
                        }
                    }
                });
            }
        });

        ticketField = (AnsarEditTextView) securityTicket.findViewById(R.id.mobile);
        ticketField.setHint(getString(R.string.security_ticket));
        ticketField.setInfoVisible(false);
        ticketField.setMax(7);
        ticketField.setIcon(R.drawable.activation);
        ticketField.setText("");
        ticketField.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketField.setContextDisabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled())
                    return;

                final String text = ticketField.getText();

                if (text.length() == 0) {
                    ticketField.setError(getString(R.string.error_empty));
                } else if (text.length() < 4 || text.length() > 7) {
                    ticketField.setError(getString(R.string.error_invalid_validation_code));
                } else {
                    confirmButton.showLoadingKeepText();
                    loginButton.showLoadingKeepText();
                    TaskRunner.runInBackground(new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                BankService.getInstance(getActivity()).submitSmsCode(text);
                                BankService.getInstance(getActivity()).completeSmsLogin();
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmButton.showText();
                                        AppUtils.dismissDialog(getActivity());
                                        loginButton.showIcon();
                                        countDownTimer.cancel();
                                        showSyncContactsDialog(lastLogin, username);
                                    }
                                });
                            } catch (final ServiceException e) {
                                AppUtils.logException(e);
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmButton.showText();
                                        loginButton.showIcon();
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        AnsarButton cancel = (AnsarButton) securityTicket.findViewById(R.id.exitNo);
        cancel.setBackground(R.attr.background_rect11);
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                loginButton.showIcon();
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    private void sendDeviceInfo() throws ServiceException {
        String versionName = HamrahBankAnsarApplication.getInstance().getVersionName();
        String osVersion = DeviceInfo.getOSVersion();
        String density = DeviceInfo.getDensity(getActivity());
        String device = DeviceInfo.getDevice();
        String locale = DeviceInfo.getLocale();
        String manufacturer = DeviceInfo.getManufacturer();
        String resolution = DeviceInfo.getResolution(getActivity());
        String store = DeviceInfo.getStore(getActivity());
        String deviceID;
        device = AppUtils.replaceNonAllowedWithSpace(device, "DEVICE_MODEL");
        manufacturer = AppUtils.replaceNonAllowedWithSpace(manufacturer, "DEVICE_MODEL");
        SharedPreferences sharedPreferences = HamrahBankAnsarApplication.getInstance().getSecurePreferences();

        if (sharedPreferences.contains("DEVICE_ID"))
            sharedPreferences.edit().remove("DEVICE_ID").apply();
        String saved = sharedPreferences.getString("DEVICE_ID_NEW", "-");

        if (saved.equals("-")) {
            saved = DeviceInfo.generateDeviceIdentifier(getActivity());
            sharedPreferences.edit().putString("DEVICE_ID_NEW", saved).apply();
        }
        deviceID = saved;

        BankService.getInstance(getActivity()).sendDeviceInfo("a", versionName, osVersion, density, resolution, locale, manufacturer, store, deviceID, device);
    }

    public void openCardServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (cancellationSignal != null)
                cancellationSignal.cancel();

        navigating = true;
        CardServiceFragment cardsFragment = new CardServiceFragment();
        Bundle cardsBundle = new Bundle();
        cardsBundle.putParcelable("bill_reminder", this.billReminder);
        cardsFragment.setArguments(cardsBundle);
        showFragment(cardsFragment, getString(R.string.card_services));
    }

    private void setNightTheme(boolean night) {
        SharedPreferences.Editor editor;

        editor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
        editor.putBoolean("NIGHT_THEME", night);
        editor.apply();
        if (night)
            AppUtils.showMessageRes(getActivity(), R.string.dark_theme_enabled, Toast.LENGTH_SHORT);
        else
            AppUtils.showMessageRes(getActivity(), R.string.dark_theme_disabled, Toast.LENGTH_SHORT);

        getActivity().recreate();
    }

    public void openInformation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (cancellationSignal != null)
                cancellationSignal.cancel();

        navigating = true;
        showFragment(new CardServicesTabsFragment(), getString(R.string.information));
    }

    private boolean isDarkMode() {
        return (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
