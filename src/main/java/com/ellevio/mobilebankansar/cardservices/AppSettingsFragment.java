/*
 * Builds the app's settings screen. Each row, such as theme, timeout, credentials, fingerprint,
 * SMS reading, PFM, reminders and mobile transfer, gets a click listener that opens its own dialog
 * or flips a stored flag. Row labels are set in onCreateView from boolean and string entries in
 * the application's secure preferences, and every toggle writes the same key it reads. Network and
 * database work runs through TaskRunner.runInBackground, and each result is posted back with
 * TaskRunner.runOnUiThread before any view is touched. SMS permission requests go out through
 * SmsPermissionHelper, and the field smsCodeRequested records which of the two SMS settings a
 * grant belongs to.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.ChequeBookSelectionAdapter;
import com.ellevio.mobilebankansar.adapter.ChequePageAdapter;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.core.PasswordBlacklist;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.ChequeReminderBean;
import com.ellevio.mobilebankansar.model.MobileTransferBean;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.service.ChequeReminderScheduler;
import com.ellevio.mobilebankansar.service.LoanReminderScheduler;
import com.ellevio.mobilebankansar.service.PfmScheduler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.EncryptionMigrator;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSettingView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment whose whole UI is wired in onCreateView. Its only state beyond the views is
 * smsCodeRequested; all other settings live in secure preferences or the Room database reached
 * through HamrahBankAnsarApplication.
 */
public final class AppSettingsFragment extends MainBaseFragment {
    /**
     * Setting rows looked up in onCreateView. Several of them change their text later to show
     * whether their feature is on, so a handler that flips a stored flag also updates its row's
     * label.
     */
    private AnsarSettingView dashboardView;
    private AnsarSettingView timeoutView;
    private AnsarSettingView changeUsernameView;
    private AnsarSettingView changePassView;
    private AnsarSettingView clearDataView;
    private AnsarSettingView showUsernameView;
    private AnsarSettingView fingerprintView;
    private AnsarSettingView smsReaderView;
    private AnsarSettingView pfmView;
    private AnsarSettingView mobileTransferView;
    private AnsarSettingView loanReminderView;
    private AnsarSettingView chequeReminderView;
    private AnsarSettingView themeView;
    private AnsarSettingView smsCodeReaderView;
    /**
     * Set only by the SMS code reader dialog just before it asks for SMS permission. That way
     * enableSmsReading knows the grant belongs to SMS_CODE_READER rather than SMS_READER. It is
     * cleared again once used, and by the SMS reader dialog before its own request.
     */
    private boolean smsCodeRequested = false;

    /**
     * Confirms a theme switch chosen in the theme dialog or implied by the auto-theme switch. The
     * new value is stored only when OK is pressed, and the activity is then recreated so the theme
     * takes effect.
     */
    private void showThemeDialog(final boolean enable) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);
        AnsarTextView title = dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.change_theme));
        AnsarTextView desc = dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.change_theme_notif_text));
        final AnsarTextView yes = dialog.findViewById(R.id.yes);
        yes.setText(getString(R.string.ok));
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView no = dialog.findViewById(R.id.no);
        // With the second button hidden, OK is the only button, so pressing it always stores the
        // theme that the caller passed in.
        no.setVisibility(View.GONE);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before recreate() so the value is already stored when
                // the activity is rebuilt.
                HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                        putBoolean("NIGHT_THEME", enable).apply();

                AppUtils.showMessageRes(getActivity(), enable ?
                        R.string.dark_theme_enabled : R.string.dark_theme_disabled, Toast.LENGTH_SHORT);
                dialog.dismiss();
                // recreate() tears down this fragment as well, so nothing after this call may
                // touch its views.
                getActivity().recreate();
            }
        });
    }

    /**
     * Reports the system's night mode, not the app's stored theme. The auto-theme switch compares
     * the two to decide whether a theme change is needed.
     */
    private boolean isDarkMode() {
        // Masking keeps only the night bits of uiMode, so other mode flags sharing the int do not
        // affect the comparison below.
        int nightModeFlags = getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * The icon and label describe what the row is set to now, "show" while SHOW_USERNAME is true,
     * and the click handler swaps the pair together with the flag.
     */
    private void showUsernameOption() {
        showUsernameView.setImageResource(R.drawable.username_show);
        showUsernameView.setText(getString(R.string.showUsername));
    }

    private void hideUsernameOption() {
        showUsernameView.setImageResource(R.drawable.username_hide);
        showUsernameView.setText(getString(R.string.hideUsername));
    }

    /**
     * Applies an SMS permission grant to the setting that asked for it. The code reader raises
     * smsCodeRequested before its request and the SMS reader lowers it before its own. With the
     * flag down, the grant lands on SMS_READER.
     */
    public void enableSmsReading() {
        if (smsCodeRequested) {
            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                    putBoolean("SMS_CODE_READER", true).apply();
            // The row text switches to the "disabling" label, which is the same one onCreateView
            // shows when SMS_CODE_READER is already true.
            smsCodeReaderView.setText(getString(R.string.sms_code_reader_disabling));
            AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_enabled, Toast.LENGTH_SHORT);
            smsCodeRequested = false;
        } else {
            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                    putBoolean("SMS_READER", true).apply();
            smsReaderView.setText(getString(R.string.sms_reader_disabling));
            AppUtils.showMessageRes(getActivity(), R.string.sms_reader_enabled, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Long toast telling the user the permission is needed.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showInfoMessage() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Every id looked up here must exist in fragment_settings; a missing id returns null, and
        // the setImageResource calls below would then throw.
        dashboardView = view.findViewById(R.id.dashboard);
        timeoutView = view.findViewById(R.id.timout);
        changeUsernameView = view.findViewById(R.id.change_username);
        changePassView = view.findViewById(R.id.change_pass);
        clearDataView = view.findViewById(R.id.clear);
        showUsernameView = view.findViewById(R.id.showUsername);
        fingerprintView = view.findViewById(R.id.fingerPrint);
        smsReaderView = view.findViewById(R.id.sms_reader);
        pfmView = view.findViewById(R.id.pfm);
        mobileTransferView = view.findViewById(R.id.mobileTransfer);
        loanReminderView = view.findViewById(R.id.loan_reminder);
        chequeReminderView = view.findViewById(R.id.cheque_reminder);
        themeView = view.findViewById(R.id.theme);
        smsCodeReaderView = view.findViewById(R.id.sms_code_reader);

        // These are default labels. The fingerprint, SMS, code reader and PFM rows are relabelled
        // further down from their stored flags, so the texts set here for those rows are
        // overwritten before the view is returned.
        dashboardView.setImageResource(R.drawable.menu_setting);
        dashboardView.setText(getString(R.string.dashboard_settings));

        timeoutView.setImageResource(R.drawable.timeout);
        timeoutView.setText(getString(R.string.timeout));

        changeUsernameView.setImageResource(R.drawable.change_username);
        changeUsernameView.setText(getString(R.string.change_username));

        changePassView.setImageResource(R.drawable.change_pass);
        changePassView.setText(getString(R.string.change_pass));

        clearDataView.setImageResource(R.drawable.clear);
        clearDataView.setText(getString(R.string.clear));

        fingerprintView.setImageResource(R.drawable.fingerprint);
        fingerprintView.setText(getString(R.string.fingerprint));

        smsReaderView.setImageResource(R.drawable.sms2);
        smsReaderView.setText(getString(R.string.sms_reader_enabling));

        pfmView.setImageResource(R.drawable.menu_pfm);
        pfmView.setText(getString(R.string.pfm_enabling));

        mobileTransferView.setImageResource(R.drawable.mobile_transfer);
        mobileTransferView.setText(getString(R.string.mobile_transfer));

        loanReminderView.setImageResource(R.drawable.add_alarm);
        loanReminderView.setText(getString(R.string.loan_reminder));

        chequeReminderView.setImageResource(R.drawable.add_alarm);
        chequeReminderView.setText(getString(R.string.cheque_reminder));

        themeView.setImageResource(R.drawable.ic_theme);
        themeView.setText(getString(R.string.theme_setting));

        smsCodeReaderView.setImageResource(R.drawable.sms2);
        smsCodeReaderView.setText(getString(R.string.sms_code_reader_enabling));

        // SHOW_USERNAME defaults to true, so an install that never touched this setting shows the
        // "show" icon and label.
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                getBoolean("SHOW_USERNAME", true)) {
            showUsernameOption();
        } else {
            hideUsernameOption();
        }
        // Reads the flag again at click time instead of capturing it, so repeated clicks alternate
        // correctly. Each click stores the opposite value, swaps the icon and label, and toasts
        // the new state.
        showUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                        getBoolean("SHOW_USERNAME", true)) {
                    HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                            putBoolean("SHOW_USERNAME", false).apply();
                    hideUsernameOption();
                    AppUtils.showMessageRes(getActivity(), R.string.hideUsername_set, Toast.LENGTH_SHORT);

                } else {
                    HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                            putBoolean("SHOW_USERNAME", true).apply();
                    showUsernameOption();
                    AppUtils.showMessageRes(getActivity(), R.string.showUsername_set, Toast.LENGTH_SHORT);
                }
            }
        });

        // Shows the fingerprint row only on API 23 (M) or later, when the permission is already
        // granted and a fingerprint manager exists with hardware detected. In every other case the
        // row is hidden for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = HamrahBankAnsarApplication.getInstance().getFingerprintManager();
            // With the permission missing, a request is sent with code 12345 and the row stays
            // hidden even if it is granted later. It only appears once the view is created again.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                fingerprintView.setVisibility(View.GONE);
            } else if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                fingerprintView.setVisibility(View.GONE);
            }
        } else {
            fingerprintView.setVisibility(View.GONE);
        }

        // The label is "disabling" whenever FINGER_PRINT holds a non-empty string, so the stored
        // cipher itself serves as the on/off flag for this feature.
        fingerprintView.setText(HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                getString("FINGER_PRINT", "").length() > 0 ? getString(R.string.fingerprint_disabling) :
                getString(R.string.fingerprint_enabling));
        fingerprintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is normally hidden below M, and this early return also keeps the M-only
                // fingerprint and keyguard APIs below from running on older releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
                String error = null;
                KeyguardManager keyguardManager = HamrahBankAnsarApplication.getInstance().getKeyguardManager();
                FingerprintManager fingerprintManager = HamrahBankAnsarApplication.getInstance().getFingerprintManager();
                // Checks run in a fixed order: permission, then manager present, then an enrolled
                // fingerprint, then a secure lock screen. Only the first failure is reported, and
                // any failure stops the dialog from opening.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                    error = getString(R.string.error_fingerprint_permission);
                } else if (fingerprintManager == null) {
                    error = getString(R.string.error_fingerprint_not_supported);
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    error = getString(R.string.error_fingerprint_no_fingerprints);
                } else if (!keyguardManager.isKeyguardSecure()) {
                    error = getString(R.string.error_fingerprint_keyguard);
                }

                if (error != null) {
                    AppUtils.showMessage(getActivity(), error, Toast.LENGTH_LONG);
                    return;
                }

                // The stored value is captured once when the dialog opens, and it decides both the
                // dialog's mode (enable or disable) and the confirm action. It is not re-read on
                // confirm.
                final String pass = HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                        getString("FINGER_PRINT", "");
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_fingerprint, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                AnsarButton cancel = dialog.findViewById(R.id.exitNo);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                // Cancel closes the dialog through AppUtils.dismissDialog, the same helper every
                // dialog in this class uses after a successful action.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                final AnsarEditTextView passwordText = dialog.findViewById(R.id.password);
                passwordText.setHint(getString(R.string.bank_password));
                passwordText.setIcon(R.drawable.current_pass);
                // The field is masked, and the input type turns off suggestions so the typed bank
                // password is not offered by the keyboard.
                passwordText.maskText();
                passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling just empties FINGER_PRINT. The password field is hidden in
                        // this mode (see below), so no password check applies.
                        if (pass.length() > 0) {
                            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                                    putString("FINGER_PRINT", "").apply();
                            AppUtils.dismissDialog(getActivity());
                            fingerprintView.setText(getString(R.string.fingerprint_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.fingerprint_disabled, Toast.LENGTH_SHORT);
                        } else {
                            String password;
                            try {
                                // If the stored password can't be read, the exception is logged
                                // and the click ends silently, leaving the dialog open.
                                password = BankService.getInstance(getActivity()).getPassword();
                            } catch (ServiceException e) {
                                AppUtils.logException(e);
                                return;
                            }

                            // The typed text must equal the stored password exactly; on a mismatch
                            // an inline error is shown and nothing is written.
                            if (!passwordText.getText().equals(password)) {
                                passwordText.setError(getString(R.string.error_password));
                                return;
                            }
                            // Encryption runs off the UI thread while the button shows a spinner.
                            // showIcon() on the UI thread below restores the button.
                            confirm.showLoadingKeepText();
                            TaskRunner.runInBackground(new BackgroundTask() {
                                @Override
                                public void run() {
                                    try {
                                        EncryptionMigrator encryptionMigrator = new EncryptionMigrator(getActivity());
                                        // The cipher is made from the password with the result of
                                        // random() appended, and it replaces any previous
                                        // FINGER_PRINT value. The password-change handler rebuilds
                                        // it the same way for the new password.
                                        String cipher = encryptionMigrator.encrypt(password + HamrahBankAnsarApplication.getInstance().random(), null);
                                        SharedPreferences.Editor editor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
                                        editor.putString("FINGER_PRINT", cipher);
                                        editor.apply();
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                    }
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            AppUtils.dismissDialog(getActivity());
                                            AppUtils.showMessageRes(getActivity(), R.string.fingerprint_enabled, Toast.LENGTH_SHORT);
                                            fingerprintView.setText(getString(R.string.fingerprint_disabling));
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                // In disable mode the dialog swaps its title and description and hides the
                // password field, since the confirm action above needs no password then.
                if (pass.length() > 0) {
                    title.setText(getString(R.string.fingerprint_disabling));
                    AnsarTextView desc = dialog.findViewById(R.id.security_desc);
                    desc.setText(getString(R.string.fingerprint_desc2));
                    passwordText.setVisibility(View.GONE);
                } else {
                    title.setText(getString(R.string.fingerprint_enabling));
                }
            }
        });

        // Same label rule as the other SMS row: SMS_CODE_READER defaults to false, so the row
        // offers "enabling" until the code reader has been turned on.
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                getBoolean("SMS_CODE_READER", false)) {
            smsCodeReaderView.setText(getString(R.string.sms_code_reader_disabling));
        } else {
            smsCodeReaderView.setText(getString(R.string.sms_code_reader_enabling));
        }
        smsCodeReaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time and captured as final, and it fixes both the
                // dialog text and what confirm does for this dialog instance.
                final boolean enabled = HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                        getBoolean("SMS_CODE_READER", false);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                // This title and text are overwritten by the enabled/disabled branch at the end of
                // this listener, so those branches decide what is shown.
                title.setText(R.string.sms_code_reader_dialog_title);
                AnsarTextView desc = dialog.findViewById(R.id.security_desc);
                desc.setText(R.string.sms_code_reader_dialog_text);
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.activate2));
                AnsarButton cancel = dialog.findViewById(R.id.exitNo);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning off writes false and updates the row at once. Turning on only
                        // writes the preference after the permission grant, in enableSmsReading.
                        if (enabled) {
                            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                                    putBoolean("SMS_CODE_READER", false).apply();
                            AppUtils.dismissDialog(getActivity());
                            smsCodeReaderView.setText(getString(R.string.sms_code_reader_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_disabled, Toast.LENGTH_SHORT);
                        } else {
                            // The flag is raised before the request so that enableSmsReading,
                            // reached after the grant, stores SMS_CODE_READER and not SMS_READER.
                            smsCodeRequested = true;
                            AppUtils.dismissDialog(getActivity());
                            SmsPermissionHelper.requestSmsPermission(AppSettingsFragment.this);
                        }
                    }
                });
                // When the code reader is already on, the confirm button drops its icon and reads
                // "confirm" instead of "activate", which matches the turn-off action above.
                if (enabled) {
                    title.setText(getString(R.string.sms_code_reader_disabling));
                    desc.setText(getString(R.string.sms_code_reader_dialog_text2));
                    confirm.hideIconAndProgress();
                    confirm.setText(getString(R.string.confirm));
                } else {
                    title.setText(getString(R.string.sms_code_reader_enabling));
                    desc.setText(getString(R.string.sms_code_reader_dialog_text));
                }
            }
        });

        // SMS_READER defaults to false; this row's label and its dialog follow the same on/off
        // pattern as the code reader row above.
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                getBoolean("SMS_READER", false)) {
            smsReaderView.setText(getString(R.string.sms_reader_disabling));
        } else {
            smsReaderView.setText(getString(R.string.sms_reader_enabling));
        }
        smsReaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the code reader dialog, this captures the current flag when the dialog
                // opens and uses it for both the text and the confirm action.
                final boolean enabled = HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                        getBoolean("SMS_READER", false);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                AnsarButton cancel = dialog.findViewById(R.id.exitNo);
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same split as the code reader. Turning off is immediate; turning on
                        // lowers smsCodeRequested (a denied code reader request may have left it
                        // raised) and waits for the permission result.
                        if (enabled) {
                            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                                    putBoolean("SMS_READER", false).apply();
                            AppUtils.dismissDialog(getActivity());
                            smsReaderView.setText(getString(R.string.sms_reader_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.sms_reader_disabled, Toast.LENGTH_SHORT);
                        } else {
                            smsCodeRequested = false;
                            AppUtils.dismissDialog(getActivity());
                            SmsPermissionHelper.requestSmsPermission(AppSettingsFragment.this);
                        }
                    }
                });
                if (enabled) {
                    title.setText(getString(R.string.sms_reader_disabling));
                    AnsarTextView desc = dialog.findViewById(R.id.security_desc);
                    desc.setText(getString(R.string.sms_reader_desc2));
                } else {
                    title.setText(getString(R.string.sms_reader_enabling));
                    AnsarTextView desc = dialog.findViewById(R.id.security_desc);
                    desc.setText(getString(R.string.sms_reader_desc));
                }
            }
        });
        // PFM defaults to false. The row label shows the action the next click will take.
        if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("PFM", false)) {
            pfmView.setText(getString(R.string.pfm_disabling));
        } else {
            pfmView.setText(getString(R.string.pfm_enabling));
        }
        pfmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reads the flag and flips it. Turning off also cancels the PFM job, so
                // no checks stay scheduled once the flag is false.
                if (HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("PFM", false)) {
                    HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("PFM", false).apply();
                    pfmView.setText(getString(R.string.pfm_enabling));
                    PfmScheduler.getInstance().cancelJob();
                    AppUtils.showMessageRes(getActivity(), R.string.pfm_disabled, Toast.LENGTH_SHORT);
                } else {
                    HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("PFM", true).apply();
                    pfmView.setText(getString(R.string.pfm_disabling));
                    // The deposits come from a database query on the UI thread, and only those the
                    // DAO marks as PFM-enabled are passed on. With none, an empty array is
                    // scheduled.
                    List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().
                            getDatabase().depositDao().selectPfmEnableds();
                    String[] depositNumbers = new String[deposits.size()];
                    for (int i = 0; i < deposits.size(); i++) {
                        depositNumbers[i] = deposits.get(i).getNumber();
                    }
                    // The existing job is cancelled before a new one is scheduled, so enabling
                    // twice leaves one schedule covering the current deposit list, not two.
                    PfmScheduler.getInstance().cancelJob();
                    PfmScheduler.getInstance().scheduleChecks(depositNumbers);
                    AppUtils.showMessageRes(getActivity(), R.string.pfm_enabled, Toast.LENGTH_SHORT);
                }
            }
        });
        // Opens the loan reminder dialog. Confirm refreshes active loans, then replaces the
        // reminders of every unpaid installment of each chosen active loan with one job per day
        // over the chosen lead days. The second button deletes every stored installment reminder.
        loanReminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);

                AnsarSpinnerView loanNumberList = dialog.findViewById(R.id.spinnerview);
                loanNumberList.setIcon(R.drawable.date);
                loanNumberList.setText(getString(R.string.reminder_days));
                // The lead-day choices are the strings "0" to "5", so the day count parsed from
                // the selection is always between 0 and 5.
                final StringAdapter dataList = new StringAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>() {{
                    add("0");
                    add("1");
                    add("2");
                    add("3");
                    add("4");
                    add("5");
                }});
                loanNumberList.setAdapter(dataList);
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks while the button is disabled, such as during a run
                        // already in progress.
                        if (!confirm.isEnabled()) return;
                        confirm.showLoadingKeepText();
                        // The selection is read on the UI thread and captured before the
                        // background task starts, so the task never reads the spinner.
                        final String selectedItem = (String) loanNumberList.getSelectedItem();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                int days = Integer.parseInt(selectedItem);
                                try {
                                    // Refreshes active loans from the bank before reading the
                                    // database. If the call fails, the error is shown and the
                                    // button reset, but the run goes on with whatever loans are
                                    // already stored.
                                    BankService.getInstance(getActivity()).fetchLoans(LoanRoom.Status.ACTIVE.name(), 0, 20, false);
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                                // Only loans the user has marked as chosen get reminders, so an
                                // empty result means none were chosen, whatever the fetch above
                                // returned.
                                final List<LoanRoom> loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectChosen();

                                // With no chosen loans the dialog is closed here with the error,
                                // and the run ends.
                                if (loans.size() == 0) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            confirm.showIcon();
                                            AppUtils.showMessageRes(getActivity(), R.string.error_no_loan_reminder, Toast.LENGTH_SHORT);

                                        }
                                    });
                                    return;
                                }
                                // Each loan has its own try block, so a failed installment fetch
                                // for one loan is logged and the loop moves on to the next loan.
                                for (LoanRoom loan : loans) {
                                    try {
                                        // Only ACTIVE loans are processed. Chosen loans with any
                                        // other status are skipped without a message.
                                        if (loan.getStatus() == LoanRoom.Status.ACTIVE) {
                                            List<LoanInstallmentRoom> installments;
                                            // The installments are refreshed from the bank and
                                            // then read back from the database by loan number.
                                            // That means the fetch stores its result in the
                                            // database, which is where the list comes from.
                                            BankService.getInstance(getActivity()).fetchLoanInstallments(loan.getLoanNumber());
                                            installments = HamrahBankAnsarApplication.getInstance().
                                                    getDatabase().loanInstallmentDao().selectByLoanNumber(loan.getLoanNumber());
                                            AppUtils.logDebug("loan_reminder : LoanInstallmentRoom size  for : "
                                                    + loan.getLoanNumber() + " = " + installments.size());
                                            for (LoanInstallmentRoom installment : installments) {
                                                // Reminders are created only for installments in the
                                                // NOT_PAID_BEFORE_MATURITY state; other installments
                                                // keep whatever reminder fields they already have.
                                                if (installment.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY) {
                                                    PersianDate pd = installment.getPayCalendar();
                                                    long timeInMillis = pd.getCalendar().getTimeInMillis();

                                                    AppUtils.logDebug("loan_reminder : LoanInstallmentRoom getPayCalendar = " + installment.getPayCalendar());
                                                    AppUtils.logDebug("loan_reminder : LoanInstallmentRoom getTimeInMillis = " + timeInMillis);

                                                    // Stored job ids are a JSON list. Parsed into a raw
                                                    // ArrayList, Gson produces Double values, which is
                                                    // why intValue() is applied before cancelling. The
                                                    // null check covers a field that holds no list.
                                                    ArrayList<Double> oldJobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                                    if (oldJobIds != null && oldJobIds.size() > 0) {
                                                        AppUtils.logDebug(oldJobIds.toString());
                                                        for (int i = 0; i < oldJobIds.size(); i++) {
                                                            LoanReminderScheduler.getInstance().cancelJob(oldJobIds.get(i).intValue());
                                                        }
                                                    }

                                                    // One job is created for each offset from 0 to days
                                                    // inclusive, which is days + 1 jobs in total. For
                                                    // example, days = 2 schedules at the due time, one
                                                    // day before it and two days before it, 86400000 ms
                                                    // apart.
                                                    final List<Integer> jobIds = new ArrayList<>();
                                                    for (int i = 0; i <= days; i++) {
                                                        // one reminder per day, i days before the due date
                                                        timeInMillis = pd.getCalendar().getTimeInMillis() - (i * 86400000L);
                                                        AppUtils.logDebug("loan_reminder : for " + loan.getLoanNumber() +
                                                                " and LoanInstallmentRoom getPayCalendar = LoanInstallmentRoom instalment id = " + installment.getId());
                                                        int job_id = LoanReminderScheduler.getInstance().createNewReminder(installment.getId(), timeInMillis);
                                                        AppUtils.logDebug("loan_reminder : for = " + loan.getLoanNumber() +
                                                                " and LoanInstallmentRoom getPayCalendar = " + installment.getPayCalendar() + " job_id  = " + job_id);

                                                        jobIds.add(job_id);
                                                    }
                                                    // This is the earliest reminder time and uses int
                                                    // arithmetic. With days at most 5 the product is at
                                                    // most 432,000,000, which fits in an int; for days =
                                                    // 3 it is 259,200,000 ms.
                                                    long timeInMillisTmp = pd.getCalendar().getTimeInMillis() - (1000 * 60 * 60 * 24 * days);

                                                    Calendar ca = Calendar.getInstance();
                                                    ca.setTimeInMillis(timeInMillisTmp);
                                                    PersianDate persianDate = new PersianDate(ca);
                                                    String from = persianDate.getDateString();

                                                    ca.setTimeInMillis(pd.getCalendar().getTimeInMillis());
                                                    PersianDate persianDate2 = new PersianDate(ca);
                                                    String to = persianDate2.getDateString();

                                                    // The stored text is a date range, from the first
                                                    // reminder's Persian date to the due date, joined by
                                                    // the literal separator shown. The ids are saved so
                                                    // the next run or a delete can cancel these jobs.
                                                    installment.setReminder_time(from + " الی " + to);
                                                    installment.setReminder_job_ids(new Gson().toJson(jobIds));

                                                    AppUtils.logDebug("loan_reminder : for = " + loan.getLoanNumber() +
                                                            " and LoanInstallmentRoom getPayCalendar = " + installment.getPayCalendar() + " setReminder_time  = "
                                                            + from + " الی " + to);
                                                    AppUtils.logDebug("loan_reminder : for = " + loan.getLoanNumber() +
                                                            " and LoanInstallmentRoom getPayCalendar = " + installment.getPayCalendar() + " setReminder_job_ids  = "
                                                            + new Gson().toJson(jobIds));

                                                    // The installment row is updated after each
                                                    // installment, so progress made before a later
                                                    // failure is kept.
                                                    HamrahBankAnsarApplication.getInstance().
                                                            getDatabase().loanInstallmentDao().update(installment);
                                                }
                                            }
                                        }
                                    } catch (ServiceException e) {
                                        AppUtils.logException(e);
                                    }
                                }
                                // Completion is reported whenever the loop ends, even if some
                                // loans failed and were only logged.
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.dismissDialog(getActivity());
                                        confirm.showIcon();
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        });
                    }
                });

                // A snapshot of every installment, taken when the dialog opens. Delete walks this
                // list rather than re-reading the database.
                final List<LoanInstallmentRoom> loanInstallments = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().select();
                final AnsarButton delete = dialog.findViewById(R.id.exitNo);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.attr.background_rect11);
                // Delete cancels each stored job of every installment in the snapshot, blanks its
                // reminder text and id list, and saves the row, then toasts and closes the dialog
                // from the UI thread.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                for (LoanInstallmentRoom installment : loanInstallments) {
                                    ArrayList<Double> oldJobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                    if (oldJobIds != null && oldJobIds.size() > 0) {
                                        AppUtils.logDebug(oldJobIds.toString());
                                        for (int i = 0; i < oldJobIds.size(); i++) {
                                            LoanReminderScheduler.getInstance().cancelJob(oldJobIds.get(i).intValue());
                                        }
                                    }
                                    installment.setReminder_time("");
                                    installment.setReminder_job_ids("");

                                    HamrahBankAnsarApplication.getInstance().
                                            getDatabase().loanInstallmentDao().update(installment);
                                }
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, Toast.LENGTH_SHORT);
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                });
                            }
                        });
                    }
                });
                // Delete starts hidden and is shown below only if some installment has saved job
                // ids.
                delete.setVisibility(View.GONE);

                // The first installment with saved ids sets the initial spinner choice, and the
                // loop stops at it. A list holding n ids came from a run with n - 1 lead days, so
                // setSelection(n - 1) selects the matching value. For example, three ids select
                // index 2, which is "2".
                for (LoanInstallmentRoom installment : loanInstallments) {
                    if (installment.getReminder_job_ids() != null
                            && installment.getReminder_job_ids().length() > 0) {

                        ArrayList<Double> savedJobIds = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                        if (savedJobIds != null && savedJobIds.size() > 0
                                && savedJobIds.size() <= dataList.getCount()) {
                            loanNumberList.setSelection(savedJobIds.size() - 1);
                        }
                        delete.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
        // Opens the cheque reminder dialog. It loads cheque books with used pages in the
        // background, lets the user pick a book and page, pre-fills any reminder saved on that
        // page, and on confirm replaces that page's scheduled jobs and stored reminder fields.
        chequeReminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_cheque, true);
                final AnsarSpinnerView chequeBookList = dialog.findViewById(R.id.cheque_book_spinner);
                chequeBookList.setIcon(R.drawable.cheque_number);
                chequeBookList.setText(getString(R.string.cheque_book));
                final AnsarSpinnerView chequePageList = dialog.findViewById(R.id.cheque_page_spinner);
                chequePageList.setIcon(R.drawable.cheque_number);
                chequePageList.setText(getString(R.string.cheque_page));
                // The progress view is hidden here and shown again just before the background
                // load, which hides it when done.
                final CircularProgress progress = dialog.findViewById(R.id.progress);
                progress.setVisibility(View.GONE);

                final AnsarEditTextView amount = dialog.findViewById(R.id.amount);
                amount.setIcon(R.drawable.amount);
                amount.setHint(getString(R.string.amount));
                // The amount field takes digits only and is shown in a human-readable grouped
                // form. The separators are stripped again before the amount is stored.
                amount.enableAmountInput();
                amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                amount.setHumanReadable(true);

                final AnsarEditTextView desc = dialog.findViewById(R.id.desc);
                desc.setIcon(R.drawable.note);
                desc.setHint(getString(R.string.desc));

                // The date field is read-only and is changed only through the calendar dialog. The
                // same listener is attached to the wrapper and to its inner edit text so a tap on
                // either opens it.
                final AnsarEditTextView date = dialog.findViewById(R.id.date);
                date.makeReadOnly();
                date.setIcon(R.drawable.date);
                date.setHint(getString(R.string.cheque_date));
                // defaultDate is the single mutable date shared by the picker, the saved-reminder
                // prefill and the confirm handler. Each of them changes it with setDate and never
                // replaces it.
                final PersianDate defaultDate = new PersianDate();
                date.setText(defaultDate.getDateString());
                final View.OnClickListener dateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalendarDialog cc = new CalendarDialog(getActivity()
                                , defaultDate, new CalendarDialog.CalendarDialogListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDateSelected(Dialog dialog, PersianDate persianDate) {
                                dialog.dismiss();
                                // The chosen date is copied into defaultDate field by field, so
                                // the objects captured by other listeners see the change.
                                defaultDate.setDate(persianDate.getYear(), persianDate.getMonth(), persianDate.getDay());
                                date.setText(persianDate.getDateString());
                            }
                        }, getString(R.string.cheque_date));

                        // The calendar is shown only while the activity exists and is not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing())
                            cc.show();
                    }
                };
                date.setOnClickListener(dateListener);
                date.getEditText().setOnClickListener(dateListener);

                // The field is named for loans but holds the same 0 to 5 lead-day list as the loan
                // dialog, and confirm reads the days from it.
                final AnsarSpinnerView loanNumberList = dialog.findViewById(R.id.spinnerview);
                loanNumberList.setIcon(R.drawable.date);
                loanNumberList.setText(getString(R.string.reminder_days));
                final StringAdapter numberAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>() {{
                    add("0");
                    add("1");
                    add("2");
                    add("3");
                    add("4");
                    add("5");
                }});
                loanNumberList.setAdapter(numberAdapter);

                progress.setVisibility(View.VISIBLE);
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // For each chosen cheque book, this fetches its pages from the bank, reads
                        // them back from the database by book serial, and keeps only the pages
                        // with status USED. Books with no such page are left out of the list.
                        final List<ChequeReminderBean> chequeBooks = new ArrayList<>();
                        try {
                            List<ChequeBookRoom> books = HamrahBankAnsarApplication.getInstance().
                                        getDatabase().chequeBookDao().selectChosen();
                            for (ChequeBookRoom book : books) {
                                BankService.getInstance(getActivity()).fetchChequePages(book.getDeposite_number(), book.getNumber());
                                List<ChequePageRoom> cheques = HamrahBankAnsarApplication.getInstance().
                                        getDatabase().chequePageDao().selectByBookSerial(book.getNumber());
                                List<ChequePageRoom> usedCheques = new ArrayList<>();
                                for (ChequePageRoom cheque : cheques) {
                                    if (cheque.getStatus() == ChequePageRoom.Status.USED)
                                        usedCheques.add(cheque);
                                }
                                if (usedCheques.size() > 0) {
                                    ChequeReminderBean bean = new ChequeReminderBean();
                                    bean.setChequeBook(book);
                                    bean.setCheques(usedCheques);
                                    chequeBooks.add(bean);
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // With at least one book, the book spinner is filled and the page
                                // spinner follows the selected book. With none, an error is shown
                                // and the dialog is closed.
                                if (chequeBooks.size() > 0) {
                                    List<ChequeBookRoom> books = new ArrayList<>();
                                    for (ChequeReminderBean bean : chequeBooks) {
                                        books.add(bean.getChequeBook());
                                    }

                                    ChequeBookSelectionAdapter adapter = new ChequeBookSelectionAdapter(getActivity(), R.layout.row_spinner, books);
                                    chequeBookList.setAdapter(adapter);
                                    chequeBookList.setSelection(0);
                                    chequeBookList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        public void onItemSelected(AdapterView<?> parent, View view,
                                                                   int position, long id) {

                                            // The selected book is matched to its bean by book
                                            // number, and the first match supplies the page list.
                                            ChequeBookRoom book = (ChequeBookRoom) parent.getItemAtPosition(position);
                                            List<ChequePageRoom> cheques = new ArrayList<>();
                                            for (ChequeReminderBean bean : chequeBooks) {
                                                if (bean.getChequeBook().getNumber().equals(book.getNumber())) {
                                                    cheques.addAll(bean.getCheques());
                                                    break;
                                                }
                                            }
                                            // The page spinner is rebuilt only when the book has
                                            // pages. Every book in the list has at least one,
                                            // since empty books were dropped during loading.
                                            if (cheques.size() > 0) {
                                                ChequePageAdapter adapter = new ChequePageAdapter(getActivity(), R.layout.row_spinner, cheques, null);
                                                chequePageList.setAdapter(adapter);
                                                chequePageList.setSelection(0);
                                                chequePageList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    public void onItemSelected(AdapterView<?> parent, View view,
                                                                               int position, long id) {
                                                        // Selecting a page either restores its saved
                                                        // reminder into the form and shows Delete, or resets
                                                        // the form to defaults and hides Delete.
                                                        final ChequePageRoom c = (ChequePageRoom) parent.getItemAtPosition(position);

                                                        if (c.getReminder_job_ids() != null
                                                                && c.getReminder_job_ids().length() > 0) {
                                                            ArrayList<Double> savedJobIds = new Gson().fromJson(c.getReminder_job_ids(), ArrayList.class);
                                                            // The lead days are restored from the number of
                                                            // saved ids, as in the loan dialog. Jobs for times
                                                            // already past are not created on confirm, so a
                                                            // reminder whose early days had passed restores a
                                                            // smaller value.
                                                            if (savedJobIds != null && savedJobIds.size() > 0
                                                                    && savedJobIds.size() <= numberAdapter.getCount()) {
                                                                loanNumberList.setSelection(savedJobIds.size() - 1);
                                                            }
                                                            // A stored amount that reduces to "0" is shown as an
                                                            // empty field, which the confirm check then requires
                                                            // the user to fill in.
                                                            String amountString = AppUtils.extractDigits(c.getReminder_amount());
                                                            if (amountString.equals("0"))
                                                                amountString = "";
                                                            amount.setText(amountString);
                                                            desc.setText(c.getReminder_desc());
                                                            try {
                                                                String cd = c.getReminder_cheque_time();
                                                                // The saved cheque date is read as three
                                                                // slash-separated numbers, year, month and day, in
                                                                // that order. A value that doesn't parse is logged
                                                                // and the date shown before is kept.
                                                                String[] localized = cd.split("/");
                                                                defaultDate.setDate(Integer.parseInt(localized[0])
                                                                        , Integer.parseInt(localized[1]), Integer.parseInt(localized[2]));
                                                                date.setText(defaultDate.getDateString());
                                                            } catch (Exception e) {
                                                                AppUtils.logException(e);
                                                            }

                                                            // Delete is bound to this page. It cancels the
                                                            // page's jobs, blanks all five reminder fields,
                                                            // saves the row on the UI thread and closes the
                                                            // dialog.
                                                            final AnsarButton delete = dialog.findViewById(R.id.exitNo);
                                                            delete.setVisibility(View.VISIBLE);
                                                            delete.setText(getString(R.string.delete));
                                                            delete.setBackground(R.attr.background_rect11);
                                                            delete.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    ArrayList<Double> oldJobIds = new Gson().fromJson(c.getReminder_job_ids(), ArrayList.class);
                                                                    if (oldJobIds != null && oldJobIds.size() > 0) {
                                                                        AppUtils.logDebug(oldJobIds.toString());
                                                                        for (int i = 0; i < oldJobIds.size(); i++) {
                                                                            ChequeReminderScheduler.getInstance().cancelJob(oldJobIds.get(i).intValue());
                                                                        }
                                                                    }
                                                                    c.setReminder_cheque_time("");
                                                                    c.setReminder_time("");
                                                                    c.setReminder_amount("");
                                                                    c.setReminder_desc("");
                                                                    c.setReminder_job_ids("");
                                                                    AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_deleted, Toast.LENGTH_SHORT);
                                                                    HamrahBankAnsarApplication.getInstance().
                                                                            getDatabase().chequePageDao().update(c);
                                                                    AppUtils.dismissDialog(getActivity());
                                                                }
                                                            });

                                                        } else {
                                                            loanNumberList.setSelection(0);
                                                            amount.setText("");
                                                            desc.setText("");
                                                            PersianDate today = new PersianDate();
                                                            defaultDate.setDate(today.getYear(), today.getMonth(), today.getDay());
                                                            date.setText(defaultDate.getDateString());
                                                            dialog.findViewById(R.id.exitNo).setVisibility(View.GONE);
                                                        }
                                                    }

                                                    public void onNothingSelected(AdapterView<?> parent) {
                                                    }

                                                });
                                            }
                                        }

                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                } else {
                                    AppUtils.showMessage(getActivity(), getString(R.string.error_no_unused_cheque), Toast.LENGTH_LONG);
                                    AppUtils.dismissDialog(getActivity());
                                }
                            }
                        });
                    }
                });

                // Confirm checks its inputs in order: amount, note, a date not before today, then
                // a selected page. The first failure shows an error and stops.
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (amount.getText().length() == 0) {
                            amount.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (desc.getText().length() == 0) {
                            desc.setError(getString(R.string.error_empty));
                            return;
                        }
                        // isFirstDateAfter(today, chosen) being true means the chosen date is in
                        // the past, so today itself still passes.
                        if (AppUtils.isFirstDateAfter((new PersianDate()).getDateString(), defaultDate.getDateString())) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                            return;
                        }

                        int days = Integer.parseInt((String) loanNumberList.getSelectedItem());
                        // The page spinner is empty until the background load fills it, so a null
                        // selection is reported as "no cheque selected".
                        ChequePageRoom c = (ChequePageRoom) chequePageList.getSelectedItem();
                        if (c == null) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_cheque_not_selected, Toast.LENGTH_LONG);
                            return;
                        }
                        // The page's old jobs are cancelled before new ones are created, so
                        // confirming again replaces the reminder instead of adding to it.
                        ArrayList<Double> oldJobIds = new Gson().fromJson(c.getReminder_job_ids(), ArrayList.class);
                        if (oldJobIds != null && oldJobIds.size() > 0) {
                            AppUtils.logDebug(oldJobIds.toString());
                            for (int i = 0; i < oldJobIds.size(); i++) {
                                ChequeReminderScheduler.getInstance().cancelJob(oldJobIds.get(i).intValue());
                            }
                        }

                        // Offsets run from 0 to days, one day apart. This int product stays within
                        // range because days is at most 5.
                        final List<Integer> newJobIds = new ArrayList<>();
                        for (int i = 0; i <= days; i++) {
                            long timeInMillisTmp = defaultDate.getCalendar().getTimeInMillis() - (i * 86400000);

                            // Offsets that land more than 10 seconds in the past are skipped. For
                            // example, if the cheque date is two days away and days = 5, offsets 3
                            // to 5 fall before now and only the rest are scheduled.
                            if (timeInMillisTmp >= (new PersianDate()).getCalendar().getTimeInMillis() - 10000L) {
                                int job_id = ChequeReminderScheduler.getInstance().createNewReminder(c.getId(), timeInMillisTmp);
                                AppUtils.logDebug("job_id = " + job_id);

                                newJobIds.add(job_id);
                            }
                        }
                        c.setReminder_cheque_time(defaultDate.getDateString());
                        AppUtils.logDebug("cheque reminder : setReminder_cheque_time = " + defaultDate.getDateString());


                        // The displayed range starts at the full lead-day offset even when some of
                        // those days were skipped above.
                        long timeInMillisTmp = defaultDate.getCalendar().getTimeInMillis() - (1000 * 60 * 60 * 24 * days);
                        Calendar ca = Calendar.getInstance();
                        ca.setTimeInMillis(timeInMillisTmp);
                        PersianDate persianDate = new PersianDate(ca);
                        String from = persianDate.getDateString();

                        ca.setTimeInMillis(defaultDate.getCalendar().getTimeInMillis());
                        PersianDate persianDate2 = new PersianDate(ca);
                        String to = persianDate2.getDateString();

                        c.setReminder_time(from + " الی " + to);
                        AppUtils.logDebug("cheque reminder : setReminder_time = " +
                                from + " الی " + to);

                        // The amount is stored without grouping commas, so "1,500,000" is saved as
                        // "1500000".
                        c.setReminder_amount(amount.getText().replace(",", ""));
                        c.setReminder_desc(desc.getText());
                        c.setReminder_job_ids(new Gson().toJson(newJobIds));

                        // The row is written on the UI thread, and the new id list replaces the
                        // old one so a later delete cancels exactly these jobs.
                        HamrahBankAnsarApplication.getInstance().
                                getDatabase().chequePageDao().update(c);

                        AppUtils.logDebug("cheque reminder : setReminder_amount = " + amount.getText().replace(",", ""));
                        AppUtils.logDebug("cheque reminder : setReminder_desc = " + desc.getText());
                        AppUtils.logDebug("cheque reminder : setReminder_job_ids = " + new Gson().toJson(newJobIds));

                        AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_set, Toast.LENGTH_SHORT);
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                // Delete stays hidden until a page with a saved reminder is selected.
                dialog.findViewById(R.id.exitNo).setVisibility(View.GONE);
            }
        });

        // Opens the mobile transfer dialog. It fetches the destination deposit and card currently
        // linked to the registered mobile, lets the user remove either one or link a chosen
        // deposit and card, and sends each change as a full MobileTransferBean.
        mobileTransferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_mobile_transfer, true);

                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                final AnsarTextView mobile = dialog.findViewById(R.id.mobile);
                // The registered mobile is read on the UI thread. If that fails it stays empty,
                // and the fetch below is then made with an empty number.
                String mobileRegistered = "";
                try {
                    mobileRegistered = BankService.getInstance(getActivity()).getMobile();
                } catch (ServiceException e) {
                    AppUtils.logException(e);
                }
                mobile.setText(mobileRegistered);
                final AnsarTextView deposit = dialog.findViewById(R.id.deposit);
                final AnsarTextView card = dialog.findViewById(R.id.card);
                final AnsarTextView cancelDeposit = dialog.findViewById(R.id.cancelDeposit);
                final AnsarTextView cancelCard = dialog.findViewById(R.id.cancelCard);
                cancelDeposit.setVisibility(View.GONE);
                cancelCard.setVisibility(View.GONE);

                // tmp holds the last known deposit, card, mobile and IBAN. The two remove handlers
                // read it to resend the part they keep and write "-" into the part they clear.
                final MobileTransferBean tmp = new MobileTransferBean();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            final MobileTransferBean bean = BankService.getInstance(getActivity()).getMobileTransfer(mobile.getText().toString());
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // A literal "null" text in any field is turned into "-", so a
                                    // missing value is always held as "-" in tmp.
                                    tmp.setDeposit(bean.getDeposit().equals("null") ? "-" : bean.getDeposit());
                                    tmp.setCard(bean.getCard().equals("null") ? "-" : bean.getCard());
                                    tmp.setMobile(bean.getMobile().equals("null") ? "-" : bean.getMobile());
                                    tmp.setIban(bean.getIban().equals("null") ? "-" : bean.getIban());

                                    // The length > 1 check treats "-" as unset: the text shows
                                    // "not set" and the remove control stays hidden.
                                    if (tmp.getDeposit().length() > 1) {
                                        deposit.setText(tmp.getDeposit());
                                        cancelDeposit.setVisibility(View.VISIBLE);
                                    } else {
                                        deposit.setText(getString(R.string.not_set));
                                        cancelDeposit.setVisibility(View.GONE);
                                    }
                                    if (tmp.getCard().length() > 1) {
                                        // The card number is shown split into groups of five by
                                        // groupIntoFives.
                                        card.setText(AppUtils.groupIntoFives(tmp.getCard()));
                                        cancelCard.setVisibility(View.VISIBLE);
                                    } else {
                                        card.setText(getString(R.string.not_set));
                                        cancelCard.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (final ServiceException e) {
                            AppUtils.logException(e);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });


                // Removing the deposit asks for confirmation, then sends the current mobile and
                // card with the deposit and third field set to "-". On success it clears the
                // deposit display and tmp.
                cancelDeposit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dia1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);
                        AnsarTextView title = dia1.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.mobile_transfer_deposit_delete));
                        AnsarTextView desc = dia1.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.mobile_transfer_deposit_delete_desc));
                        final AnsarTextView yes = dia1.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));
                        AnsarTextView no = dia1.findViewById(R.id.no);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dia1.dismiss();
                            }
                        });
                        final CircularProgress progress = dia1.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progress.setVisibility(View.VISIBLE);
                                TaskRunner.runInBackground(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).updateMobileTransfer(new MobileTransferBean(tmp.getMobile(), "-", "-", tmp.getCard()));
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    dia1.dismiss();
                                                    deposit.setText(getString(R.string.not_set));
                                                    cancelDeposit.setVisibility(View.GONE);
                                                    // tmp is updated so that a later card removal in the
                                                    // same dialog sends "-" for the deposit instead of
                                                    // the old number.
                                                    tmp.setDeposit("-");
                                                    AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (final ServiceException e) {
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On failure the progress is hidden and the error
                                                    // shown, and the confirmation stays open so the user
                                                    // can retry or cancel.
                                                    progress.setVisibility(View.GONE);
                                                    AppUtils.logException(e);
                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                // Mirror of deposit removal: the mobile and stored deposit are sent with the third
                // field and the card set to "-", and the card display and tmp are cleared on
                // success.
                cancelCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dia1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);
                        AnsarTextView title = dia1.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.mobile_transfer_card_delete));
                        AnsarTextView desc = dia1.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.mobile_transfer_card_delete_desc));
                        final AnsarTextView yes = dia1.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));
                        AnsarTextView no = dia1.findViewById(R.id.no);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dia1.dismiss();
                            }
                        });
                        final CircularProgress progress = dia1.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progress.setVisibility(View.VISIBLE);
                                TaskRunner.runInBackground(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).updateMobileTransfer(new MobileTransferBean(tmp.getMobile(), tmp.getDeposit(), "-", "-"));
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    dia1.dismiss();
                                                    card.setText(getString(R.string.not_set));
                                                    cancelCard.setVisibility(View.GONE);
                                                    tmp.setCard("-");
                                                    AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (final ServiceException e) {
                                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    AppUtils.logException(e);
                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });


                AnsarSpinnerView depositList = dialog.findViewById(R.id.deposit_spinnerview);
                depositList.setIcon(R.drawable.deposit_detail_number);
                depositList.setText(getString(R.string.mobile_transfer_to_deposit));
                // Only deposits the user has marked as chosen are offered. With none, a second
                // dialog offers to open the deposits screen so some can be chosen.
                List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
                if (deposits.size() == 0 && getActivity() != null) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dia = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                            AnsarTextView title = dia.findViewById(R.id.delete_title);
                            title.setText(getString(R.string.no_deposit_title));
                            AnsarTextView desc = dia.findViewById(R.id.delete_desc);
                            desc.setText(getString(R.string.deposit_select));
                            final AnsarTextView yes = dia.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                            AnsarTextView no = dia.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dia.dismiss();
                                    // Opens the deposits screen with position 2 in its arguments.
                                    DepositsFragment fragment = new DepositsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 2);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment, getString(R.string.deposits));
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dia.dismiss();
                                }
                            });
                        }
                    });
                }
                // The adapter is set even for an empty list, and the first item is preselected
                // only when one exists.
                DepositArrayAdapter depositAdapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null);
                depositList.setAdapter(depositAdapter);
                if (depositAdapter.getCount() > 0)
                    depositList.setSelection(0);

                AnsarSpinnerView cardList = dialog.findViewById(R.id.card_spinnerview);
                cardList.setIcon(R.drawable.card_detail);
                cardList.setText(getString(R.string.mobile_transfer_to_card));
                // Same pattern for cards: chosen cards only, with an offer to open the cards
                // screen when the list is empty.
                final List<CardRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
                if (cards.size() == 0 && getActivity() != null) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dia = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                            AnsarTextView title = dia.findViewById(R.id.delete_title);
                            title.setText(getString(R.string.no_card_title));
                            AnsarTextView desc = dia.findViewById(R.id.delete_desc);
                            desc.setText(getString(R.string.card_select));
                            final AnsarTextView yes = dia.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                            AnsarTextView no = dia.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dia.dismiss();
                                    // Opens the cards tab screen with position 1 in its arguments.
                                    CardsTabFragment fragment = new CardsTabFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 1);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment, getString(R.string.cards));
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dia.dismiss();
                                }
                            });
                        }
                    });
                }
                CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
                cardList.setAdapter(cardAdapter);
                cardList.setAdapter(cardAdapter);
                // The first card is preselected only when the adapter has items.
                if (cardAdapter.getCount() > 0)
                    cardList.setSelection(0);


                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks while the button is disabled. The selected deposit and
                        // card are read on the UI thread before the background call.
                        if (!confirm.isEnabled()) return;
                        final DepositRoom deposit = (DepositRoom) depositList.getSelectedItem();
                        final String depositName = deposit.getNumber();
                        final CardRoom cardName = (CardRoom) cardList.getSelectedItem();
                        // Only the digits of the card's PAN are sent, so any separators in the
                        // stored value are dropped.
                        final String cardNumber = AppUtils.extractDigits(cardName.getPan());

                        confirm.showLoadingKeepText();
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    // The update sends the displayed mobile, the chosen deposit
                                    // number, "-" for the third field and the card digits. It
                                    // replaces both links at once.
                                    BankService.getInstance(getActivity()).updateMobileTransfer(new MobileTransferBean(mobile.getText().toString()
                                            , depositName, "-", cardNumber));

                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            dialog.dismiss();
                                            AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    AppUtils.logException(e);
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Opens the dashboard settings screen with isFromDashboard set to false in its arguments.
        dashboardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment fragment = new SettingsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDashboard", false);
                fragment.setArguments(bundle);
                showFragment(fragment, getString(R.string.dashboard_settings));
            }
        });
        // Opens the screen timeout dialog. The seek bar position is stored as SCREEN_TIMEOUT, and
        // the label shows seconds as position × 15 + 60.
        timeoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_timeout, true);
                final SharedPreferences sp = HamrahBankAnsarApplication.getInstance().getSecurePreferences();
                // SCREEN_TIMEOUT defaults to 0, which is shown as 60 seconds.
                final int timeout = sp.getInt("SCREEN_TIMEOUT", 0);
                final AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                final SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                seekBar.setProgress(timeout);
                final AnsarTextView time = dialog.findViewById(R.id.timeout_time);
                final AnsarTextView desc = dialog.findViewById(R.id.timeout_desc);
                desc.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                // The label is position × 15 + 60 followed by a unit suffix; for example, position
                // 4 shows 120.
                time.setText(((timeout * 15) + 60) + " ثانیه");
                time.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        time.setText(((progress * 15) + 60) + " ثانیه");
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is clamped to 0..19 before saving, so the stored timeout
                        // always maps to 60 to 345 seconds.
                        int position = seekBar.getProgress();
                        if (position < 0) position = 0;
                        if (position > 19) position = 19;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("SCREEN_TIMEOUT", position);
                        editor.apply();
                        AppUtils.showMessageRes(getActivity(), R.string.timeout_set, Toast.LENGTH_SHORT);
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });
        // Changing the username requires the current username to match the stored one, a new name
        // of at least 6 characters, and a new name different from the current one.
        changeUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_username, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                final AnsarEditTextView currentUsername = dialog.findViewById(R.id.current_user);
                currentUsername.setHint(getString(R.string.current_username));
                currentUsername.setIcon(R.drawable.current_username);
                final AnsarEditTextView newUsername = dialog.findViewById(R.id.new_user);
                newUsername.setHint(getString(R.string.new_username));
                newUsername.setIcon(R.drawable.new_username);

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String username = "";
                        // If the stored username can't be read, the exception is logged and the
                        // click ends with the dialog open.
                        try {
                            username = BankService.getInstance(getActivity()).getUsername();
                            if (!currentUsername.getText().equals(username)) {
                                currentUsername.setError(getString(R.string.error_username));
                                return;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }

                        if (newUsername.getText().length() < 6) {
                            newUsername.setError(getString(R.string.error_less_than_6));
                            return;
                        }
                        if (newUsername.getText().equals(username)) {
                            newUsername.setError(getString(R.string.error_repeated_username));
                            return;
                        }
                        final String finalUsername = newUsername.getText();
                        // The dialog can't be cancelled while the request runs, and both outcome
                        // paths make it cancellable again.
                        dialog.setCancelable(false);
                        confirm.showLoadingKeepText();
                        final String actualUsername = username;
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    // The background task stops without a message if the fragment
                                    // has already lost its activity.
                                    if (getActivity() == null) return;
                                    // The username change passes "0" as the third argument of
                                    // changeCredential; the password change below passes "1" to
                                    // the same call.
                                    BankService.getInstance(getActivity()).changeCredential(actualUsername, finalUsername, "0");
                                    // The new name is saved locally only after the bank call
                                    // succeeds. A failure to save it is logged, and the success
                                    // message is still shown.
                                    try {
                                        BankService.getInstance(getActivity()).saveUsername(finalUsername);
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                    }
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessageRes(getActivity(), R.string.username_updated, Toast.LENGTH_SHORT);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
        // Changing the password checks the current password (except on first login), then the
        // length, that it differs, the blacklist, the zxcvbn strength and the repeat field, in
        // that order. Only then does it send the change in the background.
        changePassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_password, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                final AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                final AnsarEditTextView currentPassword = dialog.findViewById(R.id.current_pass);
                currentPassword.setHint(getString(R.string.current_pass));
                currentPassword.setIcon(R.drawable.current_pass);
                currentPassword.maskText();
                final AnsarEditTextView newPassword = dialog.findViewById(R.id.new_pass);
                newPassword.setHint(getString(R.string.new_pass));
                newPassword.setIcon(R.drawable.new_pass);
                newPassword.maskText();
                final AnsarEditTextView repeatedPassword = dialog.findViewById(R.id.repeated_pass);
                repeatedPassword.setHint(getString(R.string.repeated_pass));
                repeatedPassword.setIcon(R.drawable.new_pass);
                repeatedPassword.maskText();

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = "";
                        try {
                            // On first login no current password is checked and password stays
                            // empty. A new password of at least 6 characters then can't equal it.
                            boolean firstLogin = BankService.getInstance(getActivity()).isFirstLogin();
                            if (!firstLogin) {
                                password = BankService.getInstance(getActivity()).getPassword();
                                if (!currentPassword.getText().equals(password)) {
                                    currentPassword.setError(getString(R.string.error_password));
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }
                        if (newPassword.getText().length() < 6) {
                            newPassword.setError(getString(R.string.error_less_than_6));
                            return;
                        }
                        if (newPassword.getText().equals(password)) {
                            newPassword.setError(getString(R.string.error_repeate_pass2));
                            return;
                        }
                        // Passwords found in the bundled blacklist are rejected as weak before any
                        // strength scoring is done.
                        if (PasswordBlacklist.getInstance(getActivity()).getPasswords().contains(newPassword.getText())) {
                            newPassword.setError(getString(R.string.error_weak_pass));
                            return;
                        }

                        try {
                            // zxcvbn scores run from 0 to 4, and scores 0 and 1 are rejected. If
                            // scoring throws, the exception is logged and this check is skipped.
                            Zxcvbn zxcvbn = new Zxcvbn();
                            Strength strength = zxcvbn.measure(newPassword.getText());
                            if (strength.getScore() < 2) {
                                newPassword.setError(getString(R.string.error_weak_pass));
                                return;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        if (!repeatedPassword.getText().equals(newPassword.getText())) {
                            repeatedPassword.setError(getString(R.string.error_repeate_pass));
                            return;
                        }
                        final String finalPassword = newPassword.getText();
                        dialog.setCancelable(false);
                        confirm.showLoadingKeepText();
                        final String actualPassword = password;
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() == null) return;
                                    // The old password and the new one are sent, with "1" as the
                                    // third argument.
                                    BankService.getInstance(getActivity()).changeCredential(actualPassword, finalPassword, "1");

                                    // If fingerprint login is on and this is not a first login,
                                    // FINGER_PRINT is rebuilt from the new password the same way
                                    // the fingerprint dialog builds it.
                                    boolean firstLogin = BankService.getInstance(getActivity()).isFirstLogin();
                                    if (!firstLogin
                                            && HamrahBankAnsarApplication.getInstance().getSecurePreferences().
                                            getString("FINGER_PRINT", "").length() > 0) {
                                        try {
                                            EncryptionMigrator encryptionMigrator = new EncryptionMigrator(getActivity());
                                            String cipher = encryptionMigrator.encrypt(finalPassword + HamrahBankAnsarApplication.getInstance().random(), null);
                                            SharedPreferences.Editor editor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
                                            editor.putString("FINGER_PRINT", cipher);
                                            editor.apply();
                                        } catch (Exception e) {
                                            AppUtils.logException(e);
                                        }
                                    }
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessageRes(getActivity(), R.string.password_updated, Toast.LENGTH_SHORT);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirm.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Clearing data wipes the database, then the user data held by BankService, then closes
        // the dialog and finishes the activity. A ServiceException from clearUserData is only
        // logged, and the database is already wiped by then.
        clearDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_clear_data, false);
                AnsarButton confirm = dialog.findViewById(R.id.exitYes);
                AnsarButton cancel = dialog.findViewById(R.id.exitNo);
                confirm.setIcon(R.drawable.confirm);
                confirm.setText(getString(R.string.confirm));
                cancel.setBackground(R.attr.background_rect11);
                cancel.setText(getString(R.string.cancel));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HamrahBankAnsarApplication.getInstance().getDatabase().cleanAll();
                            BankService.getInstance(getActivity()).clearUserData();
                            AppUtils.dismissDialog(getActivity());
                            getActivity().finish();
                        } catch (ServiceException e) {
                            AppUtils.logException(e);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });
        // The theme dialog shows the stored NIGHT_THEME and AUTO_THEME values. While auto is on,
        // manual light or dark picks are undone with a message; otherwise, picking the theme not
        // currently stored goes to showThemeDialog.
        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_theme, true);
                AnsarTextView title = dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                final RadioButton lightTheme = dialog.findViewById(R.id.radio_light);
                final RadioButton darkTheme = dialog.findViewById(R.id.radio_dark);
                SwitchCompat autoTheme = dialog.findViewById(R.id.theme_switch);
                final boolean isDarkTheme = HamrahBankAnsarApplication.getInstance().
                        getSecurePreferences().getBoolean("NIGHT_THEME", false);
                darkTheme.setChecked(isDarkTheme);
                lightTheme.setChecked(!isDarkTheme);
                // Held in a one-element array so the listeners can update the value after the
                // switch changes it; a captured local would be fixed at the value it had when the
                // dialog opened.
                final boolean[] isAutoTheme = {HamrahBankAnsarApplication.getInstance().
                        getSecurePreferences().getBoolean("AUTO_THEME", true)};
                autoTheme.setChecked(isAutoTheme[0]);

                lightTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With auto on, the radio change is reversed right away. A pick that
                        // matches the stored theme does nothing.
                        if (isAutoTheme[0]) {
                            AppUtils.showMessageRes(getActivity(),
                                    R.string.dark_theme_auto_enabled_error, Toast.LENGTH_LONG);
                            lightTheme.setChecked(!isChecked);
                        } else if (isChecked && isDarkTheme) {
                            darkTheme.setChecked(!isChecked);
                            AppUtils.dismissDialog(getActivity());
                            showThemeDialog(false);
                        }
                    }
                });

                darkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isAutoTheme[0]) {
                            AppUtils.showMessageRes(getActivity(),
                                    R.string.dark_theme_auto_enabled_error, Toast.LENGTH_LONG);
                            darkTheme.setChecked(!isChecked);
                        } else if (isChecked && !isDarkTheme) {
                            lightTheme.setChecked(!isChecked);
                            AppUtils.dismissDialog(getActivity());
                            showThemeDialog(true);
                        }
                    }
                });

                // The switch state is stored on every change. Turning auto on also compares the
                // system night mode with the stored theme and, if they differ, offers the matching
                // theme through showThemeDialog.
                autoTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().
                                putBoolean("AUTO_THEME", isChecked).apply();
                        isAutoTheme[0] = isChecked;

                        AppUtils.showMessageRes(getActivity(), isChecked ?
                                R.string.auto_theme_enabled : R.string.auto_theme_disabled, Toast.LENGTH_SHORT);
                        if (isChecked) {
                            if (isDarkMode() && !isDarkTheme) {
                                AppUtils.dismissDialog(getActivity());
                                showThemeDialog(true);
                            } else if (!isDarkMode() && isDarkTheme) {
                                AppUtils.dismissDialog(getActivity());
                                showThemeDialog(false);
                            }
                        }
                    }
                });
            }
        });
        setBackHandler(null);
        clearActionItems();
        return view;
    }

    /**
     * Passes permission results to the base class and then to SmsPermissionHelper with the request
     * code and grant results. Any handling of the grant, including enableSmsReading, is reached
     * from there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SmsPermissionHelper.onSmsPermissionResult(this, requestCode, grantResults);
    }

}
