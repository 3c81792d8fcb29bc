/*
 * Base activity that sets the light or night theme before its layout is built, runs a device
 * security check on every resume, reports start and stop to Countly, and can drive Persian speech
 * recognition. Voice input follows a fixed path: attachRecognitionListener stores the listener,
 * AudioPermissionHelper checks or requests record-audio, and startListening lazily creates a
 * recognizer bound to one named recognition service. Subclasses are expected to assign the
 * protected activity field before super.onCreate, as SelectBranchOldActivity does, because onStart
 * and onStop hand that field to Countly and to closeSession.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.SecurityChecker;
import com.ellevio.mobilebankansar.utils.VoiceCommandRecognizer;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

public class BaseVoiceActivity extends AppCompatActivity {
    /**
     * Assigned only by subclasses; until one does, it stays null, and that null is what
     * Countly.onStart and closeSession receive.
     */
    protected Activity activity;
    private SpeechRecognizer speechRecognizer;
    private RecognitionListener recognitionListener;
    private Dialog dialog;
    public boolean listening = false;

    /**
     * Builds a one-button error dialog from dialog_general. The title slot gets the generic error
     * title, the description slot gets the message, and the second button is hidden. Confirming
     * dismisses the dialog and finishes the activity, so any reported security threat ends this
     * screen.
     */
    private void showErrorDialog(String message) {
        Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_general, false);
        ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.error_title));
        ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(message);
        AnsarTextView yesButton = dialog.findViewById(R.id.yes);
        yesButton.setText(getString(R.string.confirm));
        dialog.findViewById(R.id.no).setVisibility(View.GONE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BaseVoiceActivity.this.finish();
            }
        });
    }

    /**
     * With AUTO_THEME off, the stored NIGHT_THEME flag decides the theme. With AUTO_THEME on,
     * which is the default, the system night-mode bits decide and are written back to NIGHT_THEME,
     * so the stored flag follows the system.
     */
    private void applyTheme() {
        boolean autoTheme = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("AUTO_THEME", true);
        if (!autoTheme) {
            boolean nightTheme = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("NIGHT_THEME", false);
            if (nightTheme)
                this.setTheme(R.style.AppThemeNight);
            else
                this.setTheme(R.style.AppTheme);
        } else {
            // Masking uiMode keeps only the night bits, which is why the switch has just three
            // cases; UNDEFINED is treated the same as day.
            int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("NIGHT_THEME", false).apply();
                        this.setTheme(R.style.AppTheme);
                        break;
                case Configuration.UI_MODE_NIGHT_YES:
                    HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("NIGHT_THEME", true).apply();
                    this.setTheme(R.style.AppThemeNight);
            }
        }

    }

    /**
     * Returns true only when the platform reports a recognizer and a test bind to the named
     * recognition service succeeds. The empty connection exists only for this probe and is unbound
     * at once after a successful bind. If the name fails to parse or the bind fails, the result
     * stays false.
     */
    private boolean isVoiceServiceAvailable() {
        PackageManager packageManager = this.getPackageManager();
        boolean result = false;
        boolean isVoiceServiceExists = false;
        if (packageManager != null) {
            isVoiceServiceExists = SpeechRecognizer.isRecognitionAvailable(this);
        }

        if (isVoiceServiceExists) {
            ServiceConnection voiceServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent("android.speech.RecognitionService");
            ComponentName serviceName = ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
            if (serviceName != null) {
                intent.setComponent(serviceName);
                result = this.bindService(intent, voiceServiceConnection, Context.BIND_AUTO_CREATE);
                if (result) {
                    this.unbindService(voiceServiceConnection);
                }
            }
        }

        return result;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Does nothing while the application session is inactive. Otherwise it ties the recognizer
     * callback to this activity and goes through the permission helper, which calls startListening
     * either at once or after the grant.
     */
    public void attachRecognitionListener(VoiceCommandRecognizer listener) {
        if (!HamrahBankAnsarApplication.getInstance().sessionActive)
            return;
        listener.setActivity(this);
        this.recognitionListener = listener;
        AudioPermissionHelper.requestAudioPermission(this);
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    /**
     * The recognizer is created on first use only. If the service probe fails, sessionActive is
     * cleared, which also makes later attachRecognitionListener calls return early, and an error
     * message is shown instead of listening.
     */
    public void startListening() {
        if (this.speechRecognizer == null) {
            if (!this.isVoiceServiceAvailable()) {
                HamrahBankAnsarApplication.getInstance().sessionActive = false;
                AppUtils.showMessageRes(this, R.string.error_speech_recognizer_not_found, 1);
                return;
            }

            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        }

        // The listener is set again on every start, so a listener replaced through
        // attachRecognitionListener takes effect on the next call.
        this.speechRecognizer.setRecognitionListener(this.recognitionListener);
        // Requests free-form recognition in fa_IR with up to five candidate results, tagged with
        // this app's package name.
        Intent speechRecognizerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        speechRecognizerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        speechRecognizerIntent.putExtra("calling_package", this.getApplicationInfo().packageName);
        speechRecognizerIntent.putExtra("android.speech.extra.MAX_RESULTS", 5);
        speechRecognizerIntent.putExtra("android.speech.extra.LANGUAGE", "fa_IR");
        this.speechRecognizer.startListening(speechRecognizerIntent);
    }

    public void stopListening() {
        if (this.speechRecognizer != null) {
            this.speechRecognizer.stopListening();
        }

    }

    public void showPermissionDeniedMessage() {
        AppUtils.showMessageRes(this, R.string.permission_needed, 1);
    }

    public void showPermissionSettings() {
        AppUtils.showPermissionDeniedDialog(this);
    }

    @Override
    public void onBackPressed() {
        // finish is called explicitly after the default back handling, so back always ends the
        // activity and any finish override runs.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate so the chosen theme is already in place when
        // subclasses inflate their layouts.
        this.applyTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (this.speechRecognizer != null) {
            // The recognizer is released only if startListening ever created one.
            this.speechRecognizer.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key's key-up is consumed here and never reaches default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to the audio helper, which acts only on request
        // code 0.
        AudioPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the security check on every resume. A reported threat is logged and turned into an
        // error dialog on the UI thread: rooted and emulator devices get their own text, and any
        // other threat gets a general one.
        SecurityChecker.check(this, new SecurityChecker.SecurityCallback() {
            @Override
            public void onThreatDetected(final SecurityChecker.SecurityThreat errorType) {
                TaskRunner.runOnUi(BaseVoiceActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("SecurityHelper error type =" + errorType.name());
                        switch (errorType) {
                            case ROOTED:
                                BaseVoiceActivity.this.showErrorDialog(BaseVoiceActivity.this.getString(R.string.error_device_rooted));
                                break;
                            case EMULATOR:
                                BaseVoiceActivity.this.showErrorDialog(BaseVoiceActivity.this.getString(R.string.error_device_emulator));
                                break;
                            default:
                                BaseVoiceActivity.this.showErrorDialog(BaseVoiceActivity.this.getString(R.string.error_device_other));
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Countly is skipped when the SDK has not been initialized, both here and in onStop.
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this.activity);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }

        // Every stop hands the subclass-set activity field to closeSession, so leaving the screen
        // by any route goes through it.
        HamrahBankAnsarApplication.getInstance().closeSession(this.activity);
    }
}
