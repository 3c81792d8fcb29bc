/*
 * Process-wide RecognitionListener that drives the voice-command dialog for whichever screen
 * registered last. Callers set the activity, the page listener and the command list before
 * recognition starts. onReadyForSpeech then opens the dialog, and the start and end of speech
 * toggle the equalizer animation. onResults matches the recognized phrases against the commands,
 * passing a positive match id to the listener or turning the dialog into an error view. The dialog
 * and equalizer references stay in the singleton between sessions.
 */
package com.ellevio.mobilebankansar.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BaseVoiceActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.callback.PageActionListener;
import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class VoiceCommandRecognizer implements RecognitionListener {

    /**
     * Created lazily under the class lock in getInstance; the private constructor blocks other
     * instances.
     */
    private static VoiceCommandRecognizer instance;

    private Dialog dialog;
    private EqualizerView equalizerView;

    private BaseVoiceActivity activity;
    private PageActionListener listener;

    private List<VoiceCommandBean> voiceCommands;
    private boolean listening = false;

    private VoiceCommandRecognizer() {
    }

    public static synchronized VoiceCommandRecognizer getInstance() {
        if (instance == null)
            instance = new VoiceCommandRecognizer();
        return instance;
    }

    /**
     * Before the first onReadyForSpeech there is no dialog, so errors are dropped. Otherwise the
     * open dialog is reused: the arrow and command list are hidden, yes and no buttons appear, and
     * the equalizer stops.
     */
    private void showError(String error) {
        if (dialog == null)
            return;
        ((ImageView) dialog.findViewById(R.id.arrow)).setVisibility(View.INVISIBLE);
        AnsarTextView yes = dialog.findViewById(R.id.yes);
        yes.setVisibility(View.VISIBLE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Yes dismisses the dialog and calls listener.onTop, the counterpart of the
                // onBottom call made when the dialog opened.
                listener.onTop();
            }
        });
        AnsarTextView no = dialog.findViewById(R.id.no);
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity must be a LoginActivity or a MainActivity; any other
                // BaseVoiceActivity reaches the MainActivity cast. After hiding the button, the
                // recognizer stops listening and the dialog closes.
                if (activity instanceof LoginActivity)
                    ((LoginActivity) activity).hideVoiceButton();
                else
                    ((MainActivity) activity).hideVoiceButton();
                activity.stopListening();
                dialog.dismiss();
            }
        });

        ((AnsarTextView) dialog.findViewById(R.id.title)).setText(activity.getString(R.string.voice_commands_error));
        ((AnsarTextView) dialog.findViewById(R.id.desc)).setText(error);
        (dialog.findViewById(R.id.lin)).setVisibility(View.GONE);

        if (equalizerView != null) {
            equalizerView.setVisibility(View.INVISIBLE);
            equalizerView.stopAnimation();
        }
    }

    private void showVoiceDialog() {
        // listener.onBottom runs before the dialog is built, and every ready event replaces the
        // stored dialog with a new one.
        listener.onBottom();
        dialog = AppUtils.showVoiceCommandDialog(activity, voiceCommands);
        (dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopListening();
                dialog.dismiss();
            }
        });
        equalizerView = dialog.findViewById(R.id.visualizer);
        if (equalizerView != null) {
            equalizerView.setVisibility(View.VISIBLE);
            // The equalizer is shown but held still until onBeginningOfSpeech starts it.
            equalizerView.stopAnimation();
        }
    }

    public void setActivity(BaseVoiceActivity activity) {
        this.activity = activity;
    }

    public void setListener(PageActionListener listener) {
        this.listener = listener;
    }

    public void setVoiceCommands(List<VoiceCommandBean> voiceCommands) {
        this.voiceCommands = voiceCommands;
    }

    @Override
    public void onBeginningOfSpeech() {
        AppUtils.logDebug("onBeginningOfSpeech");
        if (equalizerView != null) {
            equalizerView.setVisibility(View.VISIBLE);
            equalizerView.startAnimation();
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (equalizerView != null) {
            equalizerView.setVisibility(View.VISIBLE);
            equalizerView.stopAnimation();
        }
        AppUtils.logDebug("onEndOfSpeech");
    }

    @Override
    public void onError(int error) {
        // Network, server, client and busy errors share one message; audio, speech timeout and
        // no-match share another. Codes not listed leave the message empty, and showError still
        // runs with that empty description.
        String errorMessage = "";
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_SERVER:
            case SpeechRecognizer.ERROR_CLIENT:
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = activity.getString(R.string.error_voice_command_network);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = activity.getString(R.string.error_voice_command_no_detected);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = activity.getString(R.string.error_voice_command_permission);
        }
        showError(errorMessage);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        showVoiceDialog();
        AppUtils.logDebug("onReadyForSpeech");
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> strlist = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (strlist == null)
            showError(activity.getString(R.string.error_voice_command_no_detected));
        else {
            // Only a positive id counts as a match; 0 or a negative id falls through to the
            // no-detected error. The dialog is dismissed directly, which relies on
            // onReadyForSpeech having created it.
            int command = VoiceCommandMatcher.getInstance().findMatchingCommandId(voiceCommands, strlist);
            if (command > 0) {
                dialog.dismiss();
                listener.onItemRemoved(command);
            } else
                showError(activity.getString(R.string.error_voice_command_no_detected));
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }
}
