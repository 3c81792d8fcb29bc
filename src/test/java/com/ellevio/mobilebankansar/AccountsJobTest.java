package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.cardservices.CardBlockFragment;
import com.ellevio.mobilebankansar.cardservices.CardDetailFragment;
import com.ellevio.mobilebankansar.cardservices.CardListFragment;
import com.ellevio.mobilebankansar.cardservices.CardPinChangeFragment;
import com.ellevio.mobilebankansar.cardservices.CardsTabFragment;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.cardservices.BlockCardFragment;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.activity.PFMDetailActivity;
import com.ellevio.mobilebankansar.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebankansar.cardservices.PfmFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionDetailFragment;
import com.ellevio.mobilebankansar.model.PFM;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.cardservices.DashboardFragment;
import com.ellevio.mobilebankansar.cardservices.DashboardServiceSettingFragment;
import com.ellevio.mobilebankansar.cardservices.SettingsFragment;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.cardservices.LoanInstallmentsFragment;
import com.ellevio.mobilebankansar.cardservices.LoanListFragment;
import com.ellevio.mobilebankansar.cardservices.LoanTabFragment;
import com.ellevio.mobilebankansar.cardservices.DepositDetailFragment;
import com.ellevio.mobilebankansar.cardservices.DepositListFragment;
import com.ellevio.mobilebankansar.cardservices.DepositStatementFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionListFragment;
import com.ellevio.mobilebankansar.cardservices.DepositsFragment;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard, deposits, cards, loans and PFM, against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private static HamrahBankAnsarDatabase db() {
		return HamrahBankAnsarApplication.getInstance().getDatabase();
	}

	private static String shown(View view) {
		StringBuilder text = new StringBuilder();
		Drive.texts(view, text);
		return text.toString();
	}

	/** What the activity's fragment of the given class shows. */
	private static String shown(android.support.v4.app.FragmentActivity activity, Class<?> type) {
		StringBuilder text = new StringBuilder();
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment) && fragment.getView() != null) Drive.texts(fragment.getView(), text);
		return text.toString();
	}

	/** The limits the bank answers, and its recommendation worked out from Sara's deposits, opening the deposit list. */
	@Test
	public void dashboardShowsTheLimitsAndTheRecommendation() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		View dashboard = Drive.shows(main, DashboardFragment.class).getView();
		Drive.until("the daily limit", () -> ((TextView) dashboard.findViewById(R.id.day)).getText().toString()
				.equals(AppUtils.formatWithThousandsSeparator("500000000")));
		ViewPager notifications = dashboard.findViewById(R.id.notif_pager);
		Drive.until("the recommendation", () -> {
			notifications.setCurrentItem(notifications.getAdapter().getCount() - 1);
			return Drive.viewWithText(dashboard, main.getString(R.string.recommend_detail)) != null;
		});
		Drive.viewWithText(dashboard, main.getString(R.string.recommend_detail)).performClick();
		Drive.until("its details", () -> Drive.latestDialogText().contains("Short-term deposit")
				&& Drive.latestDialogText().contains("KOTAHMODDAT") && Drive.latestDialogText().contains("1,000,000"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		Drive.shows(main, DepositListFragment.class);
	}

	/** The dashboard settings (the dashboard's second icon) turn the rates on and the charge service off. */
	@Test
	public void dashboardSettingsShowTheRatesAndHideAService() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu2).performClick();
		Drive.shows(main, SettingsFragment.class);
		ListView services = fragmentView(main.getSupportFragmentManager(), DashboardServiceSettingFragment.class).findViewById(R.id.listview);
		for (int i = 0; i < services.getAdapter().getCount(); i++)
			if ("1".equals(((DashboardSettingRoom) services.getAdapter().getItem(i)).getDesc())
					|| "6".equals(((DashboardSettingRoom) services.getAdapter().getItem(i)).getDesc()))
				services.performItemClick(services, i, services.getItemIdAtPosition(i));
		Drive.openDrawerItem(main, 0);
		View dashboard = Drive.shows(main, DashboardFragment.class).getView();
		Drive.until("the rates shown", () -> dashboard.findViewById(R.id.currency_rel).isShown() && shown(dashboard).contains("US Dollar"));
		assertTrue(!dashboard.findViewById(R.id.dashboard_charge).isShown());
	}

	/** A deposit opened from the dashboard: its refreshed balance, its transactions and statement. */
	@Test
	public void depositDetailsRefreshTheBalanceAndShowTheStatement() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		View dashboard = Drive.shows(main, DashboardFragment.class).getView();
		Drive.until("the deposit on the dashboard", () -> dashboard.findViewById(R.id.lin) != null && dashboard.findViewById(R.id.lin).isShown());
		dashboard.findViewById(R.id.lin).performClick();
		DepositDetailTabActivity detail = Robolectric.buildActivity(DepositDetailTabActivity.class,
				Drive.started(main, DepositDetailTabActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BankService.getInstance(detail).transferToDeposit("0102-110-98765434-001", "0101-110-12345679-001", "20000", "", "", "", "");
		String balance = db().depositDao().selectByNumber("0102-110-98765434-001").get(0).getBalance();

		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
		Drive.until("the new balance", () -> shown(detail, DepositDetailFragment.class).contains(AppUtils.formatAmountSuffixSign(balance) + " ریال"));
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
		Drive.until("the transfer among the transactions", () -> shown(detail, TransactionListFragment.class).contains("20,000"));
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(0);
		for (android.support.v4.app.Fragment tab : detail.getSupportFragmentManager().getFragments())
			if (tab instanceof DepositStatementFragment) {
				tab.getView().findViewById(R.id.button).performClick();
				ListView statement = tab.getView().findViewById(R.id.listview);
				Drive.until("the transfer in the statement", () -> statement.getAdapter() != null && statement.getAdapter().getCount() > 0
						&& shown(statement.getAdapter().getView(statement.getAdapter().getCount() - 1, null, statement)).contains("20,000"));
				// Farvardin has 31 days: a range from its last day into Ordibehesht is asked of the bank, not refused.
				Object shownBefore = statement.getAdapter();
				int year = new PersianDate().getYear();
				((AnsarEditTextView) tab.getView().findViewById(R.id.from_date)).setText(year + "/01/31");
				((AnsarEditTextView) tab.getView().findViewById(R.id.to_date)).setText(year + "/02/02");
				tab.getView().findViewById(R.id.button).performClick();
				Drive.until("the range's statement", () -> statement.getAdapter() != shownBefore);
			}
	}

	/** A deposit of Sara's the app does not hold added by its number, then found under the closed filter. */
	@Test
	public void depositsAddOneByNumberThenFilterTheClosed() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 1);
		View deposits = Drive.shows(main, DepositsFragment.class).getView();
		deposits.findViewById(R.id.fab).performClick();
		((AnsarDepositLoanEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.deposit_number)).setSelection("0102-130-98765434-002");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the deposit added", () -> !db().depositDao().selectByNumber("0102-130-98765434-002").isEmpty());

		((ViewPager) deposits.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu2).performClick();
		android.app.Dialog filter = ShadowDialog.getLatestDialog();
		((AnsarSpinnerView) filter.findViewById(R.id.deposit_type)).getSpinner().setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		filter.findViewById(R.id.confirm).performClick();
		Drive.until("the closed deposit listed", () -> Drive.viewWithText(deposits, "0102-130-98765434-002") != null);
	}

	/** The texts of every row a list's adapter gives. */
	private static String listed(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			Drive.texts(list.getAdapter().getView(i, null, list), text);
		return text.toString();
	}

	/** The view of the fragment of the given class among the activity's fragments and their children. */
	private static View fragmentView(android.support.v4.app.FragmentManager manager, Class<?> type) {
		for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment)) return fragment.getView();
			View child = fragmentView(fragment.getChildFragmentManager(), type);
			if (child != null) return child;
		}
		return null;
	}

	/** Opens the cards screen (drawer 2) and waits for Sara's second card in its list. */
	private static ListView cards(MainActivity main) {
		Drive.openDrawerItem(main, 2);
		Drive.shows(main, CardsTabFragment.class);
		ListView list = fragmentView(main.getSupportFragmentManager(), CardListFragment.class).findViewById(R.id.listview);
		Drive.until("Sara's cards", () -> listed(list).contains("6273811000000031"));
		return list;
	}

	/** The customer's cards listed, and cards of other banks added by hand and by scan. */
	@Test
	public void cardsListTheCustomersAndOneAddedByHand() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		ListView list = cards(main);
		Drive.shows(main, CardsTabFragment.class).getView().findViewById(R.id.fab).performClick();
		((AnsarEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.card_number)).setText("6037 9911 2345 6786");
		((AnsarEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.card_name)).setText("Mother");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the card added", () -> listed(list).contains("6037991123456786"));

		// by scan: the camera (granted) reads the card, the host hands its number back
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		Drive.shows(main, CardsTabFragment.class).getView().findViewById(R.id.fab).performClick();
		android.app.Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.camera).performClick();
		android.content.Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra(CardScanner.EXTRA_CARD_NUMBER, "5022291234567893"));
		add.findViewById(R.id.yes).performClick();
		Drive.until("the scanned card added", () -> listed(list).contains("5022291234567893"));
	}

	/** Backing out of the card scanner (no result intent) leaves the add dialog open. */
	@Test
	public void cardScanCancelledKeepsTheAddDialog() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		cards(main);
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		Drive.shows(main, CardsTabFragment.class).getView().findViewById(R.id.fab).performClick();
		android.app.Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.camera).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(add.isShowing());
	}

	/** A card's balances after its PIN, CVV2 and expiry; its PIN changed (a wrong one refused); the card blocked. */
	@Test
	public void cardDetailsThenPinChangeThenBlock() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		ListView list = cards(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (Drive.viewWithText(list.getAdapter().getView(i, null, list), "6273811000000031") != null)
				list.performItemClick(list, i, list.getItemIdAtPosition(i));
		CardDetailTabActivity detail = Robolectric.buildActivity(CardDetailTabActivity.class,
				Drive.started(main, CardDetailTabActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View info = fragmentView(detail.getSupportFragmentManager(), CardDetailFragment.class);
		fill(info, R.id.pin, "24680", R.id.cvv2, "789", R.id.expdate, "07/10");
		Drive.until("the card's balances", () -> ((TextView) info.findViewById(R.id.realbalance)).getText().toString().matches("[\\d,]+"));

		View pin = fragmentView(detail.getSupportFragmentManager(), CardPinChangeFragment.class);
		fill(pin, R.id.pin, "11111", R.id.cvv2, "789", R.id.expdate, "07/10", R.id.newpin, "13579", R.id.newpin2, "13579");
		Drive.until("a wrong PIN refused", () -> Drive.latestDialogText().contains("PIN"));
		ShadowDialog.getLatestDialog().dismiss();
		fill(pin, R.id.pin, "24680", R.id.cvv2, "788", R.id.newpin, "13579", R.id.newpin2, "13579");
		Drive.until("a wrong CVV2 refused", () -> Drive.latestDialogText().contains("CVV2"));
		ShadowDialog.getLatestDialog().dismiss();
		fill(pin, R.id.pin, "24680", R.id.cvv2, "789", R.id.newpin, "13579", R.id.newpin2, "13579");
		Drive.until("the PIN changed", () -> SettingsJobTest.toast().contains(main.getString(R.string.card_updated)));

		fragmentView(detail.getSupportFragmentManager(), CardBlockFragment.class).findViewById(R.id.button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the card blocked", () -> db().cardDao().selectByPan("6273811000000031").get(0).getStatus().equalsIgnoreCase("blocked"));

		// the cards again: the blocked card's row, reused by the list for an active card, drops the blocked color
		ListView again = cards(main);
		int blocked = 0, active = 0;
		for (int i = 0; i < again.getCount(); i++) {
			String pan = ((CardRoom) again.getItemAtPosition(i)).getPan();
			if (pan.equals("6273811000000031")) blocked = i;
			if (pan.equals("6273811000000023")) active = i;
		}
		View row = again.getAdapter().getView(blocked, null, again);
		assertNotNull(row.getBackground());
		again.getAdapter().getView(active, row, again);
		assertNull(row.getBackground());
	}

	/** In card services (no login): after the activation by the bank's SMS code, a card blocked by its PIN, CVV2 and expiry. */
	@Test
	public void cardServicesBlockACard() throws Exception {
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.card_services).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog activation = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) activation.findViewById(R.id.mobile)).setText("09120000002");
		activation.findViewById(R.id.exitYes).performClick();
		Drive.until("the code asked for", () -> ((TextView) activation.findViewById(R.id.security_desc)).getText().toString()
				.equals(login.getString(R.string.verify_device_desc)));
		Drive.deliverSms("09120000002", AppProcess.bank().lastSms("09120000002"));
		Drive.until("card services activated", () -> !activation.isShowing());

		ListView services = login.findViewById(R.id.listview);
		for (int i = 0; i < services.getAdapter().getCount(); i++)
			if (((CardServiceBean) services.getAdapter().getItem(i)).getFragment() == BlockCardFragment.class)
				services.performItemClick(services, i, services.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
		View form = login.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
		((AnsarCardFavoriteEditTextView) form.findViewById(R.id.card_spinner)).setSelection("6273 8110 0000 0049");
		fill(form, R.id.pin, "97531", R.id.cvv2, "321", R.id.expdate, "07/11");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the card blocked", () -> SettingsJobTest.toast().contains(login.getString(R.string.success_card_block)));
	}

	/** Ali's loan listed, opened, with its installments. */
	@Test
	public void loansOpenOneWithItsInstallments() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		Drive.openDrawerItem(main, 3);
		Drive.shows(main, LoanTabFragment.class);
		ListView loans = fragmentView(main.getSupportFragmentManager(), LoanListFragment.class).findViewById(R.id.listview);
		Drive.until("Ali's loan", () -> listed(loans).contains("12345679"));
		loans.performItemClick(loans, 0, loans.getItemIdAtPosition(0));
		LoanDetailTabActivity detail = Robolectric.buildActivity(LoanDetailTabActivity.class,
				Drive.started(main, LoanDetailTabActivity.class)).setup().get();
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
		ListView installments = fragmentView(detail.getSupportFragmentManager(), LoanInstallmentsFragment.class).findViewById(R.id.listview);
		Drive.until("its installments", () -> listed(installments).contains("1401/02/01") && listed(installments).contains("1401/03/01"));
	}

	/**
	 * With PFM on, a new transaction is notified at the next login, the category chosen
	 * for it is kept, and the PFM screen (drawer 22) shows it under that category.
	 */
	@Test
	public void pfmCheckNotifiesANewTransactionAndThePfmScreenShowsItsCategory() throws Exception {
		MainActivity first = Drive.loggedIn("sara", "Sara5678");
		SettingsJobTest.option(first, R.id.pfm);
		BankService.getInstance(first).transferToDeposit("0102-110-98765434-001", "0101-110-12345679-001", "30000", "", "", "", "");
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		android.app.NotificationManager notifications = HamrahBankAnsarApplication.getInstance().getNotificationManager();
		Drive.until("the PFM notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		android.content.Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		PushNotificationDialogActivity dialog = Robolectric.buildActivity(PushNotificationDialogActivity.class, open).setup().get();
		dialog.findViewById(R.id.submit).performClick();
		Drive.until("a category asked for", () -> Drive.latestDialogText().contains(main.getString(R.string.error_not_all_transcations_pfms_set)));
		// the bank's other transactions of today (of earlier tests too) come with it: each gets a category
		ViewPager pages = dialog.findViewById(R.id.pager);
		java.util.Set<String> chosen = new java.util.HashSet<>();
		for (int page = 0; page < pages.getAdapter().getCount(); page++) {
			pages.setCurrentItem(page, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (android.support.v4.app.Fragment shown : dialog.getSupportFragmentManager().getFragments())
				if (shown instanceof TransactionDetailFragment && shown.getView() != null) {
					AnsarSpinnerView categories = shown.getView().findViewById(R.id.spinnerview);
					categories.getSpinner().setSelection(1);
					chosen.add(((PFMCategoryRoom) categories.getSpinner().getSelectedItem()).getTitle());
				}
		}
		Drive.until("the category kept", () -> {
			dialog.findViewById(R.id.submit).performClick();
			return dialog.isFinishing();
		});

		Drive.openDrawerItem(main, 22);
		ListView pfm = Drive.shows(main, PfmFragment.class).getView().findViewById(R.id.listview);
		Drive.until("the deposit followed", () -> listed(pfm).contains("0102-110-98765434-001"));
		for (int i = 0; i < pfm.getAdapter().getCount(); i++)
			if (Drive.viewWithText(pfm.getAdapter().getView(i, null, pfm), "0102-110-98765434-001") != null)
				pfm.getAdapter().getView(i, null, pfm).findViewById(R.id.chart1).performClick();
		PFMDetailActivity detail = Robolectric.buildActivity(PFMDetailActivity.class, Drive.started(main, PFMDetailActivity.class)).setup().get();
		Drive.until("the transactions under their categories", () -> chosen.stream().anyMatch(shown(detail.getWindow().getDecorView())::contains));
	}

	/** A transaction's change-category dialog on the PFM screen, closed without confirming, leaves its category. */
	@Test
	public void aCategoryDialogClosedUnconfirmedKeepsTheCategory() {
		PFMCategoryRoom kept = db().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.IN.name()).get(1);
		TransactionRoom paid = new TransactionRoom();
		paid.setDeposit_number("0102-110-98765434-001");
		paid.amount = "30000";
		paid.setPfm_id(kept.getId());
		db().transactionDao().insert(paid);
		paid = db().transactionDao().selectForPfm("0102-110-98765434-001").get(0);
		PFMDetailActivity detail = Robolectric.buildActivity(PFMDetailActivity.class,
			new Intent().putExtra("pfm", new PFM("0102-110-98765434-001", "", "", 0, 0, 0))).setup().get();
		detail.onTransactionCategorized(paid, kept); // what a tap on the transaction's category does
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(kept.getId(), db().transactionDao().selectById(paid.getId()).get(0).getPfm_id());
	}

	/** Fills the fields of a form (id, text ...) and clicks its button. */
	private static void fill(View form, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((AnsarEditTextView) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		form.findViewById(R.id.button).performClick();
	}
}
