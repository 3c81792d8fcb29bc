package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.cardservices.CardServiceFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceCardToCardFragment;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Card-services activation from the login screen's "card services" button: the mobile
 * number, the bank's SMS code (handed to the app as the SMS_RECEIVED broadcast), the token kept,
 * then the list opens its screens. Refusals: an unknown mobile, a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
public class CardServicesJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private LoginActivity activity;

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
	}

	/** Opens card services from the login screen and sends the mobile number; returns the dialog. */
	private Dialog sendMobile(String mobile) throws InterruptedException {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.card_services).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof CardServiceFragment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) dialog.findViewById(R.id.mobile)).setText(mobile);
		dialog.findViewById(R.id.exitYes).performClick();
		return dialog;
	}

	private static String codeStep() {
		return RuntimeEnvironment.getApplication().getString(R.string.verify_device_desc);
	}

	private static String token() {
		return HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CARD_SERVICE_TOKEN3", "");
	}

	/** The error the app shows (AppUtils.showMessage's dialog). */
	private static String error() {
		TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.delete_desc);
		return desc == null ? "" : desc.getText().toString();
	}

	@Test
	public void activateByTheSmsCodeThenOpenTheServices() throws Exception {
		Dialog dialog = sendMobile("09120000002");
		waitFor(() -> ((TextView) dialog.findViewById(R.id.security_desc)).getText().toString().equals(codeStep()));

		// The phone receives the bank's SMS: the app's SMSCodeReceiver reads it and confirms.
		SmsMessage.SubmitPdu pdu = SmsMessage.getSmsPdu(1, 1, null, "+989100000000", AppProcess.bank().lastSms("09120000002"), System.currentTimeMillis());
		byte[] full = new byte[pdu.encodedMessage.length + 1];
		System.arraycopy(pdu.encodedMessage, 0, full, 1, pdu.encodedMessage.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{full});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		waitFor(() -> !token().isEmpty());
		assertTrue(!dialog.isShowing());

		ListView list = activity.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof CardServiceCardToCardFragment);
	}

	/** A mobile that holds no card of the bank: the bank's list of its cards comes empty, and card to card still opens. */
	@Test
	public void cardToCardOpensForAMobileWithoutCards() throws Exception {
		activity = Drive.cardServicesActivated("09121111111");
		Drive.openCardService(activity, CardServiceCardToCardFragment.class);
		RecyclerView cards = shown().getView().findViewById(R.id.cardsList);
		Drive.until("the bank's list of cards", () -> cards.getAdapter() != null && cards.getChildCount() == 1);
	}

	@Test
	public void theBankRefusesAnUnknownMobileAndAWrongCode() throws Exception {
		sendMobile("09800000000");
		waitFor(() -> error().contains("not valid or not registered"));

		Dialog dialog = sendMobile("09120000001");
		waitFor(() -> ((TextView) dialog.findViewById(R.id.security_desc)).getText().toString().equals(codeStep()));
		String code = AppProcess.bank().lastSms("09120000001").replaceAll("\\D", "");
		((AnsarEditTextView) dialog.findViewById(R.id.mobile)).setText(code.equals("000000") ? "111111" : "000000");
		dialog.findViewById(R.id.exitYes).performClick();
		waitFor(() -> error().contains("one-time code is wrong"));
		assertEquals("", token());
	}
}
