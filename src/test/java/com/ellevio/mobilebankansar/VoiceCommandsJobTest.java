package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.cardservices.AboutUsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 44: a phrase the recogniser hears on the login screen opens its page; one with no match says so. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** The host's part: the recogniser is ready, then hands over what it heard. */
	static void hear(String... phrases) {
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnReadyForSpeech(new Bundle());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
		recognizer.triggerOnResults(results);
	}

	@Test
	public void aPhraseOpensItsPageAndAnUnknownOneSaysSo() {
		// the host: Google's recognition service is installed and the app may record audio
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ResolveInfo recognition = new ResolveInfo();
		recognition.serviceInfo = new ServiceInfo();
		recognition.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
		recognition.serviceInfo.name = "com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), recognition);

		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.mic).performClick();
		hear("سلام");
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(login.getString(R.string.error_voice_command_no_detected)));

		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		hear("درباره بانک", "درباره");
		InformationJobTest.tab(login, AboutUsFragment.class);
	}
}
