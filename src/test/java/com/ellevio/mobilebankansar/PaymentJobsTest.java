package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.BarcodeScannerActivity;
import com.ellevio.mobilebankansar.activity.BillInquiryActivity;
import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.activity.CardServiceChargeDataActivity;
import com.ellevio.mobilebankansar.activity.CardServicesPayBillActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.activity.PlateInquityDetailActivity;
import com.ellevio.mobilebankansar.adapter.DataInfoArrayAdapter;
import com.ellevio.mobilebankansar.cardservices.BillListFragment;
import com.ellevio.mobilebankansar.cardservices.WaterBillListFragment;
import com.ellevio.mobilebankansar.cardservices.BillPaymentFragment;
import com.ellevio.mobilebankansar.cardservices.UtilityBillsFragment;
import com.ellevio.mobilebankansar.cardservices.CardServicesBillsFragment;
import com.ellevio.mobilebankansar.cardservices.CardServicesFragment;
import com.ellevio.mobilebankansar.cardservices.GasBillInquiryFragment;
import com.ellevio.mobilebankansar.cardservices.BillPayFragment;
import com.ellevio.mobilebankansar.cardservices.CarInquiryFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceDataFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceInquiryFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceTopupFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceTransactionLogFragment;
import com.ellevio.mobilebankansar.cardservices.ChargeCardFragment;
import com.ellevio.mobilebankansar.cardservices.ChargeDepositFragment;
import com.ellevio.mobilebankansar.cardservices.ChargeLogFragment;
import com.ellevio.mobilebankansar.cardservices.CharityCardFragment;
import com.ellevio.mobilebankansar.cardservices.CharityDepositFragment;
import com.ellevio.mobilebankansar.cardservices.CharityFragment;
import com.ellevio.mobilebankansar.cardservices.InstitutionalFragment;
import com.ellevio.mobilebankansar.cardservices.PayTollFragment;
import com.ellevio.mobilebankansar.cardservices.PenaltyCardFragment;
import com.ellevio.mobilebankansar.cardservices.PhoneBillFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionLogFragment;
import com.ellevio.mobilebankansar.cardservices.ChargePinCardFragment;
import com.ellevio.mobilebankansar.cardservices.ChargeTabsFragment;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import com.evernote.android.job.JobManager;

import com.google.gson.Gson;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payments: each from the start against the stand-in bank, with the balance
 * the bank keeps moved by the amount paid, and a refusal the job's code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Drawer 6, a charge PIN from a deposit, then one by card (a wrong PIN refused first), then a top-up by card. */
	@Test
	public void buyChargeFromADepositAndByCard() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 6);
		ChargeTabsFragment tabs = Drive.shows(main, ChargeTabsFragment.class);

		View deposit = tab(tabs, ChargeDepositFragment.class);
		((AnsarSpinnerView) deposit.findViewById(R.id.amount_spinner)).setSelection(1);
		long before = balance(main);
		deposit.findViewById(R.id.button).performClick();
		confirm("50,000 rials");
		receipt();
		assertEquals(before - 50000, balance(main));

		View card = tab(tabs, ChargePinCardFragment.class);
		typeCard(card, "11111");
		card.findViewById(R.id.button).performClick();
		Dialog confirm = confirm("20,000 rials");
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The card PIN is wrong."));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(before - 50000, balance(main));
		((AnsarEditTextView) card.findViewById(R.id.pin)).setText("54321");
		confirm.findViewById(R.id.submitButton).performClick();
		receipt();
		assertEquals(before - 70000, balance(main));

		View topUp = tab(tabs, ChargeCardFragment.class);
		((AnsarMobileFavoriteEditTextView) topUp.findViewById(R.id.mobile)).setText("09120000002");
		typeCard(topUp, "54321");
		topUp.findViewById(R.id.button).performClick();
		confirm("10,000 rials");
		receipt();
		assertEquals(before - 80000, balance(main));
	}

	/** With no card chosen: a code SMS no tab asked for is ignored, and the PIN tab's pay and dynamic password say to choose a card. */
	@Test
	public void chargeWithNoChosenCard() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		noChosenCards();
		Drive.openDrawerItem(main, 6);
		ChargeTabsFragment tabs = Drive.shows(main, ChargeTabsFragment.class);
		Drive.deliverSms("09120000002", "Login code: 123456");
		View card = tab(tabs, ChargePinCardFragment.class);
		typeCard(card, "54321");
		card.findViewById(R.id.button).performClick();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(main.getString(R.string.card_select)));
		ShadowDialog.getLatestDialog().dismiss();
		card.findViewById(R.id.dynamicPass).performClick();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(main.getString(R.string.card_select)));
	}

	/** Drawer 7, a donation from a deposit (an empty amount refused), then by card (an amount over the balance refused). */
	@Test
	public void donateFromADepositAndByCard() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 7);
		CharityFragment tabs = Drive.shows(main, CharityFragment.class);
		View deposit = tab(tabs, CharityDepositFragment.class);
		AnsarSpinnerView charities = deposit.findViewById(R.id.charity_spinner);
		Drive.until("the charities", () -> charities.getSelectedItem() != null);
		charities.setSelection(1);
		AnsarEditTextView amount = deposit.findViewById(R.id.amount);
		deposit.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_empty), amount.getEditText().getError().toString());

		long before = balance(main);
		amount.setText("150000");
		deposit.findViewById(R.id.button).performClick();
		confirm("150,000 rials");
		receipt();
		assertEquals(before - 150000, balance(main));

		View card = tab(tabs, CharityCardFragment.class);
		((AnsarSpinnerView) card.findViewById(R.id.charity_spinner)).setSelection(1);
		((AnsarEditTextView) card.findViewById(R.id.amount)).setText("900000000");
		typeCard(card, "54321");
		card.findViewById(R.id.button).performClick();
		Dialog confirm = confirm("900,000,000 rials");
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The balance is not enough"));
		ShadowDialog.getLatestDialog().dismiss();
		((AnsarEditTextView) card.findViewById(R.id.amount)).setText("25000");
		confirm.findViewById(R.id.submitButton).performClick();
		receipt();
		assertEquals(before - 175000, balance(main));
	}

	/** With no card chosen: paying by card closes its confirm dialog and frees the pay button. */
	@Test
	public void donateByCardWithNoChosenCard() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		noChosenCards();
		Drive.openDrawerItem(main, 7);
		View card = tab(Drive.shows(main, CharityFragment.class), CharityCardFragment.class);
		((AnsarEditTextView) card.findViewById(R.id.amount)).setText("25000");
		typeCard(card, "54321");
		card.findViewById(R.id.button).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && card.findViewById(R.id.button).isEnabled());
	}

	/** The user has unchosen every card of hers. */
	private static void noChosenCards() {
		for (CardRoom card : HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select()) {
			card.setChoosen(false);
			HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(card);
		}
	}

	/** Drawer 21, a payment to an institution under a pay id (an empty and a short pay id refused). */
	@Test
	public void payAnInstitution() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 21);
		View form = Drive.shows(main, InstitutionalFragment.class).getView();
		Drive.until("the institutions", () -> ((AnsarSpinnerView) form.findViewById(R.id.institution_spinner)).getSelectedItem() != null);
		AnsarEditTextView payId = form.findViewById(R.id.pay_id);
		((AnsarEditTextView) form.findViewById(R.id.amount)).setText("80000");
		form.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_payId), payId.getEditText().getError().toString());

		long before = balance(main);
		payId.setText("12");
		form.findViewById(R.id.button).performClick();
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The request is not valid."));
		ShadowDialog.getLatestDialog().dismiss();
		payId.setText("1234567");
		form.findViewById(R.id.button).performClick();
		receipt();
		assertEquals(before - 80000, balance(main));
	}

	/** The dashboard's bill dialog pays a bill by its ids from a deposit (a bill id with a wrong check digit refused). */
	@Test
	public void payABillFromTheDashboard() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		long before = balance(main);
		Dialog form = dashboardDialog(main, R.id.dashboard_bill);
		AnsarBillFavoriteEditTextView billId = form.findViewById(R.id.billid);
		billId.setText("3333333333334");
		((AnsarEditTextView) form.findViewById(R.id.payid)).setText("3020158");
		form.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.error_billId), ((TextView) billId.findViewById(R.id.edittext0)).getError().toString());

		billId.setText("3333333333333");
		form.findViewById(R.id.submit).performClick();
		confirm("30,000");
		receipt();
		assertEquals(before - 30000, balance(main));
	}

	/** A pending bill (a bill push's "pay from a deposit" opens the login with it) is paid after login, its ids filled in. */
	@Test
	public void payAPendingBillAfterLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(app, LoginActivity.class).putExtra("isCard", false)
			.putExtra("bill", new BillNotification(app, "", "", "4455667788023", "7020130", app.getString(R.string.elec_bill), "70000"));
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, push).setup();
		Drive.typeAndLogIn(login.get(), "sara", "Sara5678");
		MainActivity main = Drive.mainOpenedBy(login).get();
		Drive.firstSyncEnded(main);
		payHandedBill(main, main, 70000);
	}

	/** A bill push's "pay by card" opens card services with the bill; once they are activated, its inquiry opens with it. */
	@Test
	public void aPendingBillByCardOpensAfterActivation() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(app, LoginActivity.class).putExtra("isCard", true)
			.putExtra("bill", new BillNotification(app, "", "", "4455667788023", "7020130", app.getString(R.string.elec_bill), "70000"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
		activate(login);
		Intent inquiry = Drive.started(login, CardServicesBillInquiryActivity.class);
		assertEquals("4455667788023", ((BillNotification) inquiry.getParcelableExtra("bill")).getBillId());
	}

	/** Drawer 5's card tab pays a bill by its ids, then a second one typed into the emptied fields. */
	@Test
	public void payTwoBillsOneAfterTheOtherByCard() throws Exception {
		MainActivity main = billsMenu(0);
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, Drive.started(main, PayBillActivity.class)).setup().get();
		((TabLayout) pay.findViewById(R.id.tabs)).getTabAt(0).select();
		View form = shown(pay, BillPaymentFragment.class);
		long before = balance(main);
		for (String[] bill : new String[][]{{"7788990011224", "8220277", "82,000"}, {"7788990011321", "3820278", "38,000"}}) {
			((AnsarBillFavoriteEditTextView) form.findViewById(R.id.billid)).setText(bill[0]);
			((AnsarEditTextView) form.findViewById(R.id.payid)).setText(bill[1]);
			typeCard(form, "54321");
			form.findViewById(R.id.button).performClick();
			confirm(bill[2]);
			receipt();
		}
		assertEquals(before - 82000 - 38000, balance(main));
	}

	/** Drawer 5's bill inquiry finds a landline's mid-term bill (a malformed number refused), then pays it from a deposit. */
	@Test
	public void inquireAPhoneBillAndPayIt() throws Exception {
		MainActivity main = billsMenu(1);
		BillInquiryActivity inquiry = Robolectric.buildActivity(BillInquiryActivity.class, Drive.started(main, BillInquiryActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(inquiry.findViewById(R.id.listview), 0);
		View form = shown(inquiry, PhoneBillFragment.class);
		AnsarEditTextView phone = form.findViewById(R.id.phone);
		phone.setText("5155512345");
		form.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_phone_number), phone.getEditText().getError().toString());

		phone.setText("05155512345");
		((RadioButton) form.findViewById(R.id.midterm)).setChecked(true);
		form.findViewById(R.id.button).performClick();
		Drive.until("the bill found", () -> form.findViewById(R.id.result).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.pay).performClick();
		payHandedBill(main, inquiry, 96000);
	}

	/**
	 * The dashboard's charge dialog tops a mobile up from a deposit (a short number
	 * refused); drawer 12's archive lists the receipt, and its text is shared.
	 */
	@Test
	public void chargeFromTheDashboardThenShareItsReceiptFromTheArchive() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		long before = balance(main);
		Dialog form = dashboardDialog(main, R.id.dashboard_charge);
		AnsarEditTextView mobile = form.findViewById(R.id.mobile);
		mobile.setText("0912000000");
		form.findViewById(R.id.submit).performClick();
		assertEquals(main.getString(R.string.error_mobile_num), mobile.getEditText().getError().toString());
		mobile.setText("09120000002");
		form.findViewById(R.id.submit).performClick();
		confirm("10,000 rials");
		receipt();
		assertEquals(before - 10000, balance(main));

		Drive.openDrawerItem(main, 12);
		View charges = tab(Drive.shows(main, TransactionLogFragment.class), ChargeLogFragment.class);
		Drive.until("the charge archived", () -> ((ListView) charges.findViewById(R.id.listview)).getCount() > 0);
		click(charges.findViewById(R.id.listview), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
		Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("09120000002"));
	}

	/** In card services: the top-up screen stays when its card scan is cancelled (the scanner answers with no data). */
	@Test
	public void cancelTheCardScanOfATopUpInCardServices() throws Exception {
		LoginActivity services = Drive.cardServicesActivated("09120000002");
		Drive.openCardService(services, CardServiceTopupFragment.class);
		shadowOf(services.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		services.findViewById(R.id.scan_card).performClick();
		shadowOf(services).receiveResult(shadowOf(services).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(services.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof CardServiceTopupFragment);
	}

	/**
	 * Card services buy an internet package of the bank's list by
	 * card (a wrong PIN refused); their archive keeps the receipt.
	 */
	@Test
	public void buyAnInternetPackageInCardServices() throws Exception {
		MainActivity main = loggedInAndAway();
		long before = balance(main);
		LoginActivity services = cardService(3);
		ListView list = (ListView) shown(services, CardServiceDataFragment.class);
		click(list, 0);
		Drive.until("the operator's packages", () -> list.getAdapter() instanceof DataInfoArrayAdapter);
		click(list, 0);
		CardServiceChargeDataActivity buy = Robolectric.buildActivity(CardServiceChargeDataActivity.class,
			Drive.started(services, CardServiceChargeDataActivity.class)).setup().get();
		((AnsarMobileFavoriteEditTextView) buy.findViewById(R.id.mobile)).setText("09120000002");
		((TextView) buy.findViewById(R.id.card_spinner).findViewById(R.id.edittext0)).setText("6273811000000023");
		typeCard(buy.getWindow().getDecorView(), "11111");
		buy.findViewById(R.id.button).performClick();
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The card PIN is wrong."));
		ShadowDialog.getLatestDialog().dismiss();
		((AnsarEditTextView) buy.findViewById(R.id.pin)).setText("54321");
		buy.findViewById(R.id.button).performClick();
		receipt();
		assertEquals(before - 150000, balance(main));

		buy.finish();
		click(services.findViewById(R.id.listview), 13);
		ListView archive = shown(services, CardServiceTransactionLogFragment.class).findViewById(R.id.listview);
		Drive.until("the purchase archived", () -> archive.getCount() == 1);
		click(archive, 0);
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("1 GB/30 days"));
	}

	/**
	 * Card services pay a plate's tolls by card (an empty plate refused), then the payment
	 * inquiry answers for one of them: paid under its receipt number, refused under another.
	 */
	@Test
	public void payAPlatesTollsThenInquireThePayment() throws Exception {
		MainActivity main = loggedInAndAway();
		long before = balance(main);
		LoginActivity services = cardService(7);
		Fragment tabs = services.getSupportFragmentManager().findFragmentById(R.id.home_container);
		View toll = tab(tabs, PayTollFragment.class);
		AnsarEditTextView plate = toll.findViewById(R.id.plate);
		toll.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_empty), plate.getEditText().getError().toString());
		plate.setText("22C45678");
		toll.findViewById(R.id.button).performClick();
		PlateInquityDetailActivity detail = Robolectric.buildActivity(PlateInquityDetailActivity.class,
			Drive.started(services, PlateInquityDetailActivity.class)).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.total_amount)).getText().toString().startsWith("60,000"));
		detail.findViewById(R.id.submitButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog pay = ShadowDialog.getLatestDialog();
		((TextView) pay.findViewById(R.id.card_spinner).findViewById(R.id.edittext0)).setText("6273811000000023");
		typeCard(pay.getWindow().getDecorView(), "54321");
		pay.findViewById(R.id.submitButton).performClick();
		receipt();
		assertEquals(before - 60000, balance(main));

		String receipt = "";
		String log = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCardServices().get(0).getDescription();
		for (TransactionLogBean row : new Gson().fromJson(log, TransactionLogBean[].class))
			if (row.type == TransactionLogType.RECEIPT) receipt = row.value;
		View inquiry = tab(tabs, CardServiceInquiryFragment.class);
		((AnsarBillFavoriteEditTextView) inquiry.findViewById(R.id.billid)).setText("9100000000091");
		((AnsarEditTextView) inquiry.findViewById(R.id.refid)).setText(receipt);
		inquiry.findViewById(R.id.button).performClick();
		Drive.until("the inquiry's answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.vaziatTextView) != null);
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("Paid") && Drive.latestDialogText().contains("25,000"));
		assertTrue("the inquiry button is ready again", inquiry.findViewById(R.id.button).isEnabled());
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		((AnsarEditTextView) inquiry.findViewById(R.id.refid)).setText(receipt + "1");
		inquiry.findViewById(R.id.button).performClick();
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The bill is unknown."));
	}

	/** Types sara's card's CVV2, expiry and the PIN given in the form (a view or a dialog). */
	private static void typeCard(View form, String pin) {
		((AnsarEditTextView) form.findViewById(R.id.cvv2)).setText("456");
		((AnsarEditTextView) form.findViewById(R.id.expdate)).setText("0608");
		((AnsarEditTextView) form.findViewById(R.id.pin)).setText(pin);
	}

	/** In card services: a bill scanned by the camera (its barcode handed over as the scanner's result) paid by card. */
	@Test
	public void payAScannedBillInCardServices() throws Exception {
		MainActivity main = loggedInAndAway();
		long before = balance(main);
		LoginActivity services = cardService(2);
		click(services.findViewById(R.id.listview), 0);
		CardServicesPayBillActivity pay = Robolectric.buildActivity(CardServicesPayBillActivity.class,
			Drive.started(services, CardServicesPayBillActivity.class)).setup().get();
		shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		pay.findViewById(R.id.camera).performClick();
		shadowOf(pay).receiveResult(Drive.started(pay, BarcodeScannerActivity.class), Activity.RESULT_OK,
			new Intent().putExtra("SCAN_RESULT", "5566778899029" + "0000004520170"));
		payByCard(pay, main, before, 45000);
	}

	/** In card services: leaving the card scanner without a card (no result data) keeps the pay screen. */
	@Test
	public void leavingTheCardScannerKeepsThePayScreen() {
		CardServicesPayBillActivity pay = Robolectric.buildActivity(CardServicesPayBillActivity.class).setup().get();
		shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		pay.findViewById(R.id.scan_card).performClick();
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(!pay.isFinishing());
	}

	/** Sara's main screen after login, sent to the background (card services then open over it); her balances are asked in its session. */
	private static MainActivity loggedInAndAway() {
		ActivityController<MainActivity> loggedIn = Drive.logIn("sara", "Sara5678");
		Drive.firstSyncEnded(loggedIn.get());
		loggedIn.pause().stop();
		return loggedIn.get();
	}

	/**
	 * Opens card services from a new login screen, activated by the code the bank sends to sara's
	 * mobile, and taps the service at the given row.
	 */
	private static LoginActivity cardService(int row) throws Exception {
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.card_services).performClick();
		activate(login);
		click(login.findViewById(R.id.listview), row);
		return login;
	}

	/** Activates card services in the mobile number dialog shown by the code the bank sends to sara's mobile. */
	private static void activate(LoginActivity login) throws Exception {
		String mobile = "09120000002";
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) dialog.findViewById(R.id.mobile)).setText(mobile);
		dialog.findViewById(R.id.exitYes).performClick();
		Drive.until("the activation code asked", () -> ((TextView) dialog.findViewById(R.id.security_desc)).getText().toString()
			.equals(login.getString(R.string.verify_device_desc)));
		Drive.deliverSms(mobile, AppProcess.bank().lastSms(mobile));
		Drive.until("card services activated", () -> !dialog.isShowing());
	}

	/**
	 * Drawer 5's vehicle inquiry finds the fines of a vehicle by its card's barcode;
	 * the fine picked is paid by card (a wrong PIN refused).
	 */
	@Test
	public void inquireAVehiclesFinesAndPayOne() throws Exception {
		MainActivity main = billsMenu(1);
		BillInquiryActivity inquiry = Robolectric.buildActivity(BillInquiryActivity.class, Drive.started(main, BillInquiryActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(inquiry.findViewById(R.id.listview), 2);
		View vehicles = shown(inquiry, CarInquiryFragment.class);
		inquireSaved(vehicles, "8012345678");
		Drive.until("its fines", () -> Drive.latestDialogText().contains("400,000"));
		ListView fines = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		fines.getAdapter().getView(0, null, fines).findViewById(R.id.payment).performClick();

		View form = shown(inquiry, PenaltyCardFragment.class);
		long before = balance(main);
		((AnsarEditTextView) form.findViewById(R.id.mobile)).setText("09120000002");
		typeCard(form, "11111");
		form.findViewById(R.id.button).performClick();
		Dialog confirm = confirm("400,000 rials");
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The card PIN is wrong."));
		ShadowDialog.getLatestDialog().dismiss();
		((AnsarEditTextView) form.findViewById(R.id.pin)).setText("54321");
		confirm.findViewById(R.id.submitButton).performClick();
		receipt();
		assertEquals(before - 400000, balance(main));
	}

	/**
	 * Logged in: drawer 5's water bill inquiry finds a saved bill (a gas bill id refused as
	 * not water), then pays it from a deposit.
	 */
	@Test
	public void inquireAWaterBillAndPayIt() throws Exception {
		MainActivity main = billsMenu(1);
		BillInquiryActivity inquiry = Robolectric.buildActivity(BillInquiryActivity.class, Drive.started(main, BillInquiryActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(inquiry.findViewById(R.id.listview), 1);
		click(shown(inquiry, UtilityBillsFragment.class).findViewById(R.id.listview), 0);
		View bills = shown(inquiry, WaterBillListFragment.class);
		Dialog add = addBill(bills, "6677889900336");
		assertEquals(main.getString(R.string.error_billId_not_water), ((AnsarEditTextView) add.findViewById(R.id.card_number)).getEditText().getError().toString());
		add.dismiss();

		inquireSaved(bills, "6677889900115");
		confirm("65,000");
		payHandedBill(main, inquiry, 65000);
	}

	/** In card services: the gas bill inquiry finds a saved subscription's bill, then pays it by card. */
	@Test
	public void inquireAGasBillInCardServicesAndPayIt() throws Exception {
		MainActivity main = loggedInAndAway();
		long before = balance(main);
		LoginActivity services = cardService(2);
		click(services.findViewById(R.id.listview), 1);
		CardServicesBillInquiryActivity inquiry = Robolectric.buildActivity(CardServicesBillInquiryActivity.class,
			Drive.started(services, CardServicesBillInquiryActivity.class)).setup().get();
		click((ListView) shown(inquiry, CardServicesFragment.class).findViewById(R.id.listview), 1);
		click((ListView) shown(inquiry, CardServicesBillsFragment.class).findViewById(R.id.listview), 2);
		inquireSaved(shown(inquiry, GasBillInquiryFragment.class), "6677889900336");
		confirm("55,000");
		payByCard(Robolectric.buildActivity(CardServicesPayBillActivity.class,
			Drive.started(inquiry, CardServicesPayBillActivity.class)).setup().get(), main, before, 55000);
	}

	/** Pays by sara's card the bill on card services' pay screen; her balance (before) moves by its amount. */
	private static void payByCard(CardServicesPayBillActivity pay, MainActivity main, long before, long amount) throws Exception {
		((TextView) pay.findViewById(R.id.card_edittext).findViewById(R.id.edittext0)).setText("6273811000000023");
		typeCard(pay.getWindow().getDecorView(), "54321");
		pay.findViewById(R.id.button).performClick();
		confirm(String.format(Locale.US, "%,d", amount));
		receipt();
		assertEquals(before - amount, balance(main));
	}

	/** Pays from a deposit the bill the activity handed to PayBillActivity; the balance moves by its amount. */
	private static void payHandedBill(MainActivity main, Activity from, long amount) throws Exception {
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, Drive.started(from, PayBillActivity.class)).setup().get();
		long before = balance(main);
		shown(pay, BillPayFragment.class).findViewById(R.id.button).performClick();
		confirm(String.format(Locale.US, "%,d", amount));
		receipt();
		assertEquals(before - amount, balance(main));
	}

	/** Taps the list's add button and saves the number under a name; returns the add dialog. */
	private static Dialog addBill(View list, String number) {
		list.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog add = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) add.findViewById(R.id.card_name)).setText("Home");
		((AnsarEditTextView) add.findViewById(R.id.card_number)).setText(number);
		add.findViewById(R.id.edit).performClick();
		return add;
	}

	/** Saves the number in the list (bills or vehicles) and taps its inquiry; waits for the answer's dialog. */
	private static void inquireSaved(View list, String number) {
		Dialog add = addBill(list, number);
		RecyclerView rows = list.findViewById(R.id.listview);
		Drive.until("the number listed", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.inquiry).performClick();
		Drive.until("the inquiry's answer", () -> ShadowDialog.getLatestDialog() != add && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Drawer 11 pays a traffic fine by its ids and card (a pay id of another fine refused). */
	@Test
	public void payATrafficFine() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 11);
		View form = Drive.shows(main, PenaltyCardFragment.class).getView();
		((AnsarBillFavoriteEditTextView) form.findViewById(R.id.billid)).setText("9000000003096");
		AnsarEditTextView payId = form.findViewById(R.id.payid);
		payId.setText("60020131");
		((AnsarEditTextView) form.findViewById(R.id.mobile)).setText("09120000002");
		typeCard(form, "54321");
		form.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_payId), payId.getEditText().getError().toString());

		long before = balance(main);
		payId.setText("30020120");
		form.findViewById(R.id.button).performClick();
		confirm("300,000 rials");
		receipt();
		assertEquals(before - 300000, balance(main));
	}

	/**
	 * Drawer 5's bill management saves a bill under a name (a bad bill id and a repeated one
	 * refused), then sets its reminder: one android-job request and the next reminder date kept.
	 */
	@Test
	public void saveABillAndSetItsReminder() throws Exception {
		MainActivity main = billsMenu(2);
		View list = Drive.shows(main, BillListFragment.class).getView();
		for (String[] typed : new String[][]{{"1234567890118", "error_billId"}, {"1234567890117", null}, {"1234567890117", "error_repeated_bill_id"}}) {
			Dialog add = addBill(list, typed[0]);
			if (typed[1] != null)
				assertEquals(main.getString(main.getResources().getIdentifier(typed[1], "string", main.getPackageName())),
					((AnsarEditTextView) add.findViewById(R.id.card_number)).getEditText().getError().toString());
			add.dismiss();
		}
		RecyclerView bills = list.findViewById(R.id.listview);
		Drive.until("the saved bill listed", () -> bills.getChildCount() == 1);

		bills.getChildAt(0).findViewById(R.id.reminder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog reminder = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) reminder.findViewById(R.id.date)).setText("1410/01/10");
		reminder.findViewById(R.id.confirm).performClick();
		FavoriteRoom saved = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBillById("1234567890117").get(0);
		assertEquals("1410/02/09", saved.getReminderDate());
		assertEquals(1, JobManager.instance().getAllJobRequestsForTag("BillJob").size());
	}

	/** Logs sara in, opens drawer 5's bills menu and taps its row. */
	private static MainActivity billsMenu(int row) {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 5);
		Drive.until("the bills menu", () -> main.findViewById(R.id.listview) != null);
		click(main.findViewById(R.id.listview), row);
		return main;
	}

	/** Taps a service of the dashboard and returns the dialog it opens. */
	private static Dialog dashboardDialog(MainActivity main, int service) {
		main.findViewById(service).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the activity's fragment of the given class. */
	private static View shown(FragmentActivity activity, Class<? extends Fragment> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment)) return fragment.getView();
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the tab that shows a fragment of the given class and returns its view. */
	private static View tab(Fragment tabs, Class<? extends Fragment> type) {
		ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
			if (!type.isInstance(page)) continue;
			((TabLayout) tabs.getView().findViewById(R.id.tabs)).getTabAt(i).select();
			shadowOf(Looper.getMainLooper()).idle();
			return page.getView();
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** Checks the confirm dialog shows the text (e.g. the amount) and confirms; returns the dialog. */
	private static Dialog confirm(String shows) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Drive.latestDialogText(), confirm.isShowing() && Drive.latestDialogText().contains(shows));
		confirm.findViewById(R.id.submitButton).performClick();
		return confirm;
	}

	private static void receipt() {
		Drive.until("the receipt", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.share_screenshot) != null);
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** What the bank keeps on the customer's open deposits (her card draws on one of them). */
	private static long balance(MainActivity main) throws Exception {
		long sum = 0;
		for (DepositRoom deposit : HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus("OPEN")) {
			BankService.getInstance(main).fetchBalance(deposit);
			sum += Long.parseLong(deposit.getBalance());
		}
		return sum;
	}
}
