package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.AboutUsFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceTopupFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceCardToCardFragment;
import com.ellevio.mobilebankansar.cardservices.AppSettingsFragment;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A phrase the recogniser hears opens its page: on the login screen (one with no match says
 * so), on the main screen, and in card services (before activation, once the device is activated).
 */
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

	/** The host: Google's recognition service is installed and the app may record audio. */
	private static void recogniserInstalled() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ResolveInfo recognition = new ResolveInfo();
		recognition.serviceInfo = new ServiceInfo();
		recognition.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
		recognition.serviceInfo.name = "com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), recognition);
	}

	@Test
	public void aPhraseOpensItsPageAndAnUnknownOneSaysSo() {
		recogniserInstalled();
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.mic).performClick();
		hear("سلام");
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(login.getString(R.string.error_voice_command_no_detected)));

		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		hear("درباره بانک", "درباره");
		InformationJobTest.tab(login, AboutUsFragment.class);
	}

	@Test
	public void onTheMainScreenAPhraseOpensItsScreen() {
		recogniserInstalled();
		ActivityController<LoginActivity> login = Drive.start();
		login.get().findViewById(R.id.mic).performClick();
		hear("ورود"); // voice, once used, stays on: the main screen shows its own mic
		shadowOf(Looper.getMainLooper()).idle();
		Drive.typeAndLogIn(login.get(), "sara", "Sara5678");
		MainActivity main = Drive.mainOpenedBy(login).get();
		Drive.firstSyncEnded(main);

		assertEquals(View.VISIBLE, main.findViewById(R.id.voice).getVisibility());
		main.findViewById(R.id.voice).performClick();
		hear("تنظیمات");
		Drive.shows(main, AppSettingsFragment.class);
	}

	@Test
	public void inCardServicesAPhraseOpensItsServiceOnceActivated() throws Exception {
		recogniserInstalled();
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.mic).performClick();
		hear("کارت به کارت");
		Drive.until("the activation", () -> Drive.latestDialogText().contains(login.getString(R.string.login_desc)));
		Dialog activation = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) activation.findViewById(R.id.mobile)).setText("09120000002");
		activation.findViewById(R.id.exitYes).performClick();
		Drive.until("the code step", () -> Drive.latestDialogText().contains(login.getString(R.string.verify_device_desc)));
		Drive.deliverSms("09120000002", AppProcess.bank().lastSms("09120000002"));
		Drive.until("card to card", () -> login.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof CardServiceCardToCardFragment);

		assertEquals(View.VISIBLE, login.findViewById(R.id.voice).getVisibility());
		login.findViewById(R.id.voice).performClick();
		hear("شارژ");
		Drive.until("the top-up", () -> login.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof CardServiceTopupFragment);
	}
}
