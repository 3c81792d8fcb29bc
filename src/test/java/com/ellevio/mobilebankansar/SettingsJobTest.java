package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.DepositsFragment;
import com.ellevio.mobilebankansar.cardservices.SettingsFragment2;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: settings (drawer 16): the mobile-transfer deposit and card registered and the card removed, the timeout set,
 * the username and password changed, then logging in again with them.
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
		Drive.shows(main, SettingsFragment2.class).getView().findViewById(id).performClick();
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

	private static String error(Dialog dialog, int id) {
		CharSequence error = ((AnsarEditTextView) dialog.findViewById(id)).getEditText().getError();
		return error == null ? "" : error.toString();
	}

	/** The refusals jobs 5 and 8 rest on: a wrong current password, a weak new one, a deposit of another customer. */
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
	}
}
