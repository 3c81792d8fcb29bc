package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.utils.EncryptionMigrator;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Logging in from the start screen against the stand-in bank, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void passwordLoginOpensMain() {
		MainActivity main = Drive.logIn("sara", "Sara5678").get();
		assertNotNull(BankService.getInstance(main).getSession());
	}

	@Test
	public void ticketLoginTakesTheCodeFromTheSms() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		assertNotNull(BankService.getInstance(main).getSession());
	}

	/** Another customer on the same phone is offered to clear the first one's data, then gets his own. */
	@Test
	public void anotherCustomerClearsTheFirstOnesData() throws Exception {
		ActivityController<MainActivity> sara = Drive.logIn("sara", "Sara5678");
		Drive.firstSyncEnded(sara.get());
		sara.get().onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("sara logged out", () -> BankService.getInstance(sara.get()).getSession() == null);
		sara.pause().stop().destroy(); // as the phone ends the finished activity

		ActivityController<LoginActivity> login = Drive.start();
		Drive.typeAndLogIn(login.get(), "ali", "Pass1234");
		Drive.until("the clear-data dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.clear_data_1) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.exitYes).performClick();
		Drive.until("ticket dialog", () -> Drive.latestDialogText().contains("09120000001"));
		Drive.deliverSms("09120000001", AppProcess.bank().lastSms("09120000001"));
		MainActivity ali = Drive.mainOpenedBy(login).get();
		Drive.firstSyncEnded(ali);
		Drive.until("ali's deposit on the dashboard", () -> Drive.viewWithText(ali.getWindow().getDecorView(), "0101-110-12345679-001") != null);
		assertTrue(HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber("0102-110-98765434-001").isEmpty());
	}

	/** The phone's fingerprint reader: present, a finger enrolled, a secure lock screen, the permission granted. */
	static ShadowFingerprintManager fingerprintReader() {
		HamrahBankAnsarApplication app = HamrahBankAnsarApplication.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		return fingerprints;
	}

	@Test
	public void fingerprintLogsInWithTheStoredPassword() throws Exception {
		HamrahBankAnsarApplication app = HamrahBankAnsarApplication.getInstance();
		ShadowFingerprintManager shadowFingerprints = fingerprintReader();
		// what the settings screen stores when the customer turns fingerprint login on
		app.getSecurePreferences().edit().putString("BANK_USERNAME", "sara")
			.putString("FINGER_PRINT", new EncryptionMigrator(app).encrypt("Sara5678" + app.random(), null)).commit();

		ActivityController<LoginActivity> login = Drive.start();
		shadowFingerprints.authenticationSucceeds();
		Drive.mainOpenedBy(login);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		LoginActivity login = Drive.start().get();
		Drive.typeAndLogIn(login, "sara", "");
		AnsarEditTextView password = login.findViewById(R.id.passwordEdittext);
		assertEquals(login.getString(R.string.error_empty), password.getEditText().getError().toString());

		Drive.typeAndLogIn(login, "sara", "Wrong999");
		Drive.until("refusal shown", () -> Drive.latestDialogText().contains("The username or password is wrong."));
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongTicketIsRefused() {
		LoginActivity login = Drive.start().get();
		Drive.typeAndLogIn(login, "ali", "Pass1234");
		Drive.until("ticket dialog", () -> Drive.latestDialogText().contains("09120000001"));
		android.app.Dialog ticket = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((AnsarEditTextView) ticket.findViewById(R.id.mobile)).setText("0000000");
		ticket.findViewById(R.id.exitYes).performClick();
		Drive.until("refusal shown", () -> Drive.latestDialogText().contains("The one-time code is wrong or has expired."));
		assertFalse(login.isFinishing());
	}
}
