package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.DepositsFragment;
import com.ellevio.mobilebankansar.cardservices.AppSettingsFragment;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (drawer 16): the mobile-transfer deposit and card registered and the card removed, the timeout set,
 * the username and password changed, then logging in again with them; fingerprint login, the SMS readers, the
 * username hidden, the night theme and clearing all data, each as the next login screen and the app take it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** The text of the latest toast (the app's toasts have a view of their own). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		StringBuilder text = new StringBuilder();
		if (toast != null) Drive.texts(toast.getView(), text);
		return text.toString();
	}

	/** Opens the settings screen and clicks one of its options; returns the dialog it opens. */
	static Dialog option(MainActivity main, int id) {
		Drive.openDrawerItem(main, 16);
		Drive.shows(main, AppSettingsFragment.class).getView().findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the fields of a dialog (id, text, id, text ...) and confirms. */
	static void fillAndConfirm(Dialog dialog, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((AnsarEditTextView) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		dialog.findViewById(R.id.exitYes).performClick();
	}

	@Test
	public void registerTheMobileTransferThenChangeUsernameAndPasswordAndLogInAgain() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Dialog transfer = option(main, R.id.mobileTransfer);
		transfer.findViewById(R.id.exitYes).performClick();
		Drive.until("mobile transfer registered", () -> toast().contains(main.getString(R.string.mobile_transfer_updated)));
		Dialog shown = option(main, R.id.mobileTransfer);
		Drive.until("the registered deposit and card", () -> ((TextView) shown.findViewById(R.id.deposit)).getText().toString().equals("0102-110-98765434-001")
				&& ((TextView) shown.findViewById(R.id.card)).getText().toString().startsWith("6273 81"));
		shown.findViewById(R.id.cancelCard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the card removed", () -> ((TextView) shown.findViewById(R.id.card)).getText().toString().equals(main.getString(R.string.not_set)));
		assertEquals("-", BankService.getInstance(main).getMobileTransfer("09120000002").getCard());
		assertEquals("0102-110-98765434-001", BankService.getInstance(main).getMobileTransfer("09120000002").getDeposit());

		Dialog timeout = option(main, R.id.timout);
		((SeekBar) timeout.findViewById(R.id.seekBar)).setProgress(5);
		timeout.findViewById(R.id.exitYes).performClick();
		assertEquals(5, HamrahBankAnsarApplication.getInstance().getSecurePreferences().getInt("SCREEN_TIMEOUT", -1));

		fillAndConfirm(option(main, R.id.change_username), R.id.current_user, "sara", R.id.new_user, "sara.k2");
		Drive.until("username changed", () -> toast().contains(main.getString(R.string.username_updated)));
		fillAndConfirm(option(main, R.id.change_pass), R.id.current_pass, "Sara5678", R.id.new_pass, "Tq8#mVz2Lw",
				R.id.repeated_pass, "Tq8#mVz2Lw");
		Drive.until("password changed", () -> toast().contains(main.getString(R.string.password_updated)));

		MainActivity again = Drive.loggedIn("sara.k2", "Tq8#mVz2Lw");
		assertTrue(again.getIntent().hasExtra("last_login"));
		// the next tests log in as sara again
		BankService.getInstance(again).changeCredential("sara.k2", "sara", "0");
		BankService.getInstance(again).changeCredential("Tq8#mVz2Lw", "Sara5678", "1");
	}

	/** Answers the activity's latest permission request as the phone's user does: granted. */
	private static void grantAsked(Activity activity) {
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
	}

	/**
	 * The other settings: fingerprint login (a wrong password refused), the SMS code reader and SMS reader
	 * (the code reader's permission first denied, then granted for the SMS reader), the username hidden and the
	 * night theme; the next login screen masks the username, takes the night theme, asks no more for the code reader
	 * and logs in by fingerprint; then all data cleared.
	 */
	@Test
	public void fingerprintSmsReadersUsernameThemeThenTheLoginScreenAndClearData() throws Exception {
		ShadowFingerprintManager fingerprints = LoginJobTest.fingerprintReader();
		SharedPreferences prefs = HamrahBankAnsarApplication.getInstance().getSecurePreferences();
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Dialog fingerprint = option(main, R.id.fingerPrint);
		fillAndConfirm(fingerprint, R.id.password, "Sara5679");
		assertEquals(main.getString(R.string.error_password), error(fingerprint, R.id.password));
		fillAndConfirm(fingerprint, R.id.password, "Sara5678");
		Drive.until("fingerprint login on", () -> toast().contains(main.getString(R.string.fingerprint_enabled)));

		option(main, R.id.sms_code_reader).findViewById(R.id.exitYes).performClick();
		// denied: the system's answer comes as the result of its request
		Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECEIVE_SMS})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, denied);
		option(main, R.id.sms_reader).findViewById(R.id.exitYes).performClick();
		grantAsked(main);
		assertTrue(prefs.getBoolean("SMS_READER", false) && !prefs.getBoolean("SMS_CODE_READER", false));
		option(main, R.id.sms_code_reader).findViewById(R.id.exitYes).performClick();
		assertTrue(prefs.getBoolean("SMS_CODE_READER", false) && prefs.getBoolean("SMS_READER", false));
		option(main, R.id.showUsername);
		Dialog theme = option(main, R.id.theme);
		((SwitchCompat) theme.findViewById(R.id.theme_switch)).setChecked(false);
		((RadioButton) theme.findViewById(R.id.radio_dark)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

		ActivityController<LoginActivity> login = Drive.start();
		String asked = main.getString(R.string.sms_code_reader_dialog_title);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.isShowing() && Drive.viewWithText(shown.getWindow().getDecorView(), asked) != null));
		AnsarEditTextView username = login.get().findViewById(R.id.usernameEdittext);
		assertTrue(username.getText().equals("sara") && username.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
		TypedValue accent = new TypedValue();
		login.get().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
		assertEquals(0xFFFFB74D, accent.data);
		fingerprints.authenticationSucceeds();
		MainActivity again = Drive.mainOpenedBy(login).get();
		Drive.firstSyncEnded(again);

		option(again, R.id.clear).findViewById(R.id.exitYes).performClick();
		assertTrue(again.isFinishing());
		assertTrue(HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().select().isEmpty());
		assertEquals("", ((AnsarEditTextView) Drive.start().get().findViewById(R.id.usernameEdittext)).getText());
	}

	private static String error(Dialog dialog, int id) {
		CharSequence error = ((AnsarEditTextView) dialog.findViewById(id)).getEditText().getError();
		return error == null ? "" : error.toString();
	}

	/**
	 * The refusals the settings and the deposits rest on: a wrong current password, a weak new one, a deposit of another customer,
	 * a loan reminder with no loan chosen.
	 */
	@Test
	public void aWrongCurrentPasswordAWeakOneAndAnotherCustomersDepositAreRefused() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Dialog dialog = option(main, R.id.change_pass);
		fillAndConfirm(dialog, R.id.current_pass, "Sara5679", R.id.new_pass, "Tq8#mVz2Lw", R.id.repeated_pass, "Tq8#mVz2Lw");
		assertEquals(main.getString(R.string.error_password), error(dialog, R.id.current_pass));
		fillAndConfirm(dialog, R.id.current_pass, "Sara5678", R.id.new_pass, "password1", R.id.repeated_pass, "password1");
		assertEquals(main.getString(R.string.error_weak_pass), error(dialog, R.id.new_pass));

		Drive.openDrawerItem(main, 1);
		Drive.shows(main, DepositsFragment.class).getView().findViewById(R.id.fab).performClick();
		((AnsarDepositLoanEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.deposit_number)).setSelection("0101-110-12345679-001");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("another's deposit refused", () -> Drive.latestDialogText().contains(main.getString(R.string.error_add_deposit_not_owner)));

		// the user has unchosen every loan of hers
		for (LoanRoom loan : HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().select()) {
			loan.setChoosen(false);
			HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().update(loan);
		}
		Dialog reminder = option(main, R.id.loan_reminder);
		reminder.findViewById(R.id.exitYes).performClick();
		Drive.until("the loan reminder answered", () -> !reminder.isShowing() && !AppProcess.appCodeRunning());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toast(), toast().contains(main.getString(R.string.error_no_loan_reminder)));
	}
}
