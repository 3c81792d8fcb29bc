package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.AutoTransferFragment;
import com.ellevio.mobilebankansar.cardservices.AutoTransferListFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceCardFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceLoanPayFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceCardToCardFragment;
import com.ellevio.mobilebankansar.cardservices.CardToCardFragment;
import com.ellevio.mobilebankansar.cardservices.CardToDepositFragment;
import com.ellevio.mobilebankansar.cardservices.CardsTabFragment;
import com.ellevio.mobilebankansar.cardservices.DashboardLoanFragment;
import com.ellevio.mobilebankansar.cardservices.LoanListFragment;
import com.ellevio.mobilebankansar.cardservices.PayaFragment;
import com.ellevio.mobilebankansar.cardservices.PayaTransferFragment;
import com.ellevio.mobilebankansar.cardservices.SatnaTransferFragment;
import com.ellevio.mobilebankansar.cardservices.SelectedDestinationFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPayCardFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPayFragment;
import com.ellevio.mobilebankansar.cardservices.SmsTransferFragment;
import com.ellevio.mobilebankansar.cardservices.ToolsFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionLogFragment;
import com.ellevio.mobilebankansar.cardservices.TransferLogFragment;
import com.ellevio.mobilebankansar.cardservices.TransferTabsFragment;
import com.ellevio.mobilebankansar.cardservices.TransferNormalFragment;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.room.AutoTransferRoom;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.stubs.bank.BankServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An installment (from the loan's screen) and the transfers (the transfer screen, drawer 4, its
 * tabs): each moves the bank's balances by the amount typed; the refusals the forms and the bank make.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Opens the transfer screen on the tab of the given class and returns the tab's view. */
	private static View tab(MainActivity main, Class<? extends Fragment> type) {
		Drive.openDrawerItem(main, 4);
		SmsTransferFragment transfers = Drive.shows(main, SmsTransferFragment.class);
		return page(transfers.getView().findViewById(R.id.viewpager), type);
	}

	/** Shows the pager's page of that class, as a tap on its tab does, and returns the page's view. */
	private static View page(ViewPager pager, Class<? extends Fragment> type) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		for (int i = 0; i < pages.getCount(); i++)
			if (type.isInstance(pages.getItem(i))) {
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return pages.getItem(i).getView();
			}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static void type(View form, int field, String text) {
		((AnsarEditTextView) form.findViewById(field)).setText(text);
	}

	private static String error(View form, int field) {
		CharSequence error = ((AnsarEditTextView) form.findViewById(field)).getEditText().getError();
		return error == null ? "" : error.toString();
	}

	/** Clicks the form's button, waits for the confirm dialog naming the owner, confirms, waits for the receipt. */
	private static void confirm(View form, String owner) {
		submit(form, owner);
		receipt();
	}

	private static void submit(View form, String owner) {
		submitBy(form.findViewById(R.id.button), owner);
	}

	/** Opens the dialog of that dashboard service and returns it. */
	private static View dashboardDialog(MainActivity main, int service) {
		main.findViewById(service).performClick();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Types the amount in a dashboard dialog, sends it, confirms it to Sara, waits for the receipt. */
	private static void send(View dialog, String amount) {
		type(dialog, R.id.amount, amount);
		submitBy(dialog.findViewById(R.id.submit), "Sara Karimi");
		receipt();
	}

	/** Clicks the button, waits for the confirm dialog naming the owner and confirms. */
	private static void submitBy(View button, String owner) {
		button.performClick();
		Drive.until("the confirm dialog naming " + owner, () -> Drive.latestDialogText().contains(owner));
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
	}

	private static void receipt() {
		Drive.until("the receipt", () -> Drive.latestDialogText().contains(TransactionLogType.RECEIPT.toString()));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** The phone receives the bank's SMS ticket: the app puts it in the ticket dialog, which the customer confirms. */
	private static void ticketBySms() throws Exception {
		Drive.until("the ticket dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.security_desc) != null);
		AnsarEditTextView ticket = ShadowDialog.getLatestDialog().findViewById(R.id.mobile);
		Drive.deliverSms("09120000001", AppProcess.bank().lastSms("09120000001"));
		Drive.until("the ticket typed by the app", () -> ticket.getText().length() > 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.exitYes).performClick();
	}

	/** Selects the deposit of that number in the spinner. */
	private static void choose(View form, int spinner, String number) {
		AnsarSpinnerView deposits = form.findViewById(spinner);
		for (int i = 0; i < deposits.getSpinner().getCount(); i++)
			if (((DepositRoom) deposits.getSpinner().getItemAtPosition(i)).getNumber().equals(number)) deposits.setSelection(i);
	}

	/** Ali's card pays the amount: its PIN, CVV2 and expiry typed, confirmed to the owner named. */
	private static void payByAlisCard(View form, String amount, String owner) {
		card(form, "12345", "123", "0512");
		type(form, R.id.amount, amount);
		confirm(form, owner);
	}

	/** Types the amount and the card's CVV2 and expiry, asks the dynamic password; the bank's new SMS (not an earlier one) reaches the phone, the app types it. */
	private static void payWithDynamicPassword(View form, String amount, String cvv2, String expiry, String mobile) throws Exception {
		type(form, R.id.amount, amount);
		card(form, "", cvv2, expiry);
		BankServer bank = AppProcess.bank();
		String before = String.valueOf(bank.lastSms(mobile));
		form.findViewById(R.id.dynamicPass).performClick();
		Drive.until("the bank's new SMS", () -> !before.equals(bank.lastSms(mobile)) && bank.lastSms(mobile).startsWith("Dynamic"));
		Drive.deliverSms(mobile, bank.lastSms(mobile));
		Drive.until("the password typed by the app", () -> ((AnsarEditTextView) form.findViewById(R.id.pin)).getText().length() > 0);
		// the bank's answer to the request, which the SMS can overtake, ends with the app's "sent" message
		Drive.until("the request's answer", () -> !AppProcess.appCodeRunning());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The card's PIN, CVV2 and expiry as typed. */
	private static void card(View form, String pin, String cvv2, String expiry) {
		type(form, R.id.pin, pin);
		type(form, R.id.cvv2, cvv2);
		type(form, R.id.expdate, expiry);
	}

	private static MainActivity ali() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		return main;
	}

	@Test
	public void depositAndMobileTransfer() throws Exception {
		BankServer bank = AppProcess.bank();
		MainActivity main = ali();
		long from = bank.balance("0101-110-12345679-001"), own = bank.balance("0101-120-12345679-002"), sara = bank.balance("0102-110-98765434-001");
		// the dashboard's transfer dialog
		View quick = dashboardDialog(main, R.id.dashboard_transfer);
		((AnsarDepositFavoriteEditTextView) quick.findViewById(R.id.dest_deposit)).setSelection("0102-110-98765434-001");
		send(quick, "15000");
		assertEquals(sara + 15000, bank.balance("0102-110-98765434-001"));
		// at the bank's ticket amount, with the SMS ticket
		quick = dashboardDialog(main, R.id.dashboard_transfer);
		((AnsarDepositFavoriteEditTextView) quick.findViewById(R.id.dest_deposit)).setSelection("0102-110-98765434-001");
		type(quick, R.id.amount, "10000000");
		submitBy(quick.findViewById(R.id.submit), "Sara Karimi");
		ticketBySms();
		receipt();
		assertEquals(from - 10015000, bank.balance("0101-110-12345679-001"));
		assertEquals(sara + 10015000, bank.balance("0102-110-98765434-001"));
		from -= 10015000;
		sara += 10015000;

		View form = tab(main, TransferNormalFragment.class);

		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toMe);
		type(form, R.id.amount, "30000");
		confirm(form, "0101-120-12345679-002");
		assertEquals(from - 30000, bank.balance("0101-110-12345679-001"));
		assertEquals(own + 30000, bank.balance("0101-120-12345679-002"));

		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toOthersMobile);
		((AnsarMobileFavoriteEditTextView) form.findViewById(R.id.mobile_dest)).setText("09120000002");
		type(form, R.id.amount, "20000");
		confirm(form, "Sara Karimi");
		assertEquals(from - 50000, bank.balance("0101-110-12345679-001"));
		assertEquals(sara + 20000, bank.balance("0102-110-98765434-001"));

		// to another's deposit, from the bank's ticket amount with the SMS ticket
		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toOthers);
		((AnsarDepositFavoriteEditTextView) form.findViewById(R.id.deposit_dest_edittext)).setSelection("0102-110-98765434-001");
		type(form, R.id.amount, "12000000");
		submit(form, "Sara Karimi");
		ticketBySms();
		receipt();
		assertEquals(from - 12050000, bank.balance("0101-110-12345679-001"));
		assertEquals(sara + 12020000, bank.balance("0102-110-98765434-001"));

		// the archive's transfers tab (drawer 12) lists the five as transfers
		Drive.openDrawerItem(main, 12);
		View archive = page(Drive.shows(main, TransactionLogFragment.class).getView().findViewById(R.id.viewpager), TransferLogFragment.class);
		ListView logs = archive.findViewById(R.id.listview);
		Drive.until("the archived transfers", () -> logs.getAdapter() != null && logs.getCount() == 5);
		for (int i = 0; i < 5; i++) {
			StringBuilder shown = new StringBuilder();
			Drive.texts(logs.getAdapter().getView(i, null, logs), shown);
			assertTrue(shown.toString(), shown.toString().startsWith(TransactionLogType.TRANSFER.toString() + "\n"));
		}
		// searched: "120" (the own deposit, the 12,000,000) hides some; back to "12" (every source deposit) shows all five again
		AnsarEditTextView search = Drive.shows(main, TransactionLogFragment.class).getView().findViewById(R.id.search_edittext);
		search.setText("120");
		int narrowed = logs.getCount();
		search.setText("12");
		assertTrue(narrowed + " of 5", narrowed > 0 && narrowed < 5);
		assertEquals(5, logs.getCount());
	}

	@Test
	public void cardToCardAndCardToOwnDeposit() throws Exception {
		BankServer bank = AppProcess.bank();
		// a destination card saved in card services on this phone before ali logs in
		LoginActivity services = Drive.cardServicesActivated("09120000001");
		ListView destinations = saveCard(services, SelectedDestinationFragment.class, "6273811000000023", "Sara");
		Drive.until("the destination listed", () -> destinations.getCount() == 1);
		MainActivity main = ali();
		long from = bank.balance("0101-110-12345679-001"), own = bank.balance("0101-120-12345679-002"), sara = bank.balance("0102-110-98765434-001");
		// the dashboard's card-to-card dialog
		View quick = dashboardDialog(main, R.id.dashboard_card);
		((AnsarCardFavoriteEditTextView) quick.findViewById(R.id.dest_card)).setSelection("6273811000000023");
		card(quick, "12345", "123", "0512");
		send(quick, "35000");
		assertEquals(from - 35000, bank.balance("0101-110-12345679-001"));
		from -= 35000;
		sara = bank.balance("0102-110-98765434-001");

		View form = tab(main, CardToCardFragment.class);
		((AnsarCardFavoriteEditTextView) form.findViewById(R.id.card_dest_edittext)).setSelection("6273811000000031");
		card(form, "12345", "123", "0512");
		type(form, R.id.amount, "40000");
		submit(form, "Sara Karimi");
		// the receipt's card saved to the contact Reza; the emptied field then offers the saved destination card (the contacts sync
		// copied it to a contact first) and Reza's card
		Drive.until("the receipt", () -> Drive.latestDialogText().contains(TransactionLogType.RECEIPT.toString()));
		Dialog receipt = ShadowDialog.getLatestDialog();
		receipt.findViewById(R.id.saveCardLayout).performClick();
		AnsarButton saveExisting = receipt.findViewById(R.id.save_in_existing_contact);
		saveExisting.performClick();
		ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.confirmListView);
		Drive.until("the contacts", () -> contacts.getCount() > 0);
		for (int i = 0; i < contacts.getCount(); i++)
			if ("Reza".equals(((ContactRoom) contacts.getItemAtPosition(i)).getName())) contacts.performItemClick(contacts, i, i);
		Drive.until("the card saved to Reza", saveExisting::isEnabled);
		receipt.dismiss();
		pickOffered(form, R.id.card_dest_edittext, "6273811000000023", "6273811000000031");
		assertEquals(from - 40000, bank.balance("0101-110-12345679-001"));
		assertEquals(sara + 40000, bank.balance("0102-110-98765434-001"));

		form = tab(main, CardToDepositFragment.class);
		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toMe);
		choose(form, R.id.deposit_dest, "0101-120-12345679-002");
		payByAlisCard(form, "50000", "Ali Ahmadi");
		assertEquals(from - 90000, bank.balance("0101-110-12345679-001"));
		assertEquals(own + 50000, bank.balance("0101-120-12345679-002"));

		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toOthers);
		((AnsarDepositFavoriteEditTextView) form.findViewById(R.id.deposit_dest_edittext)).setSelection("0102-110-98765434-001");
		payByAlisCard(form, "60000", "Sara Karimi");
		assertEquals(from - 150000, bank.balance("0101-110-12345679-001"));
		assertEquals(sara + 100000, bank.balance("0102-110-98765434-001"));
	}

	/** With no card chosen (all cleared on the cards screen's selection tab): card to card asks for a card. */
	@Test
	public void cardToCardWithNoCardChosen() throws Exception {
		MainActivity main = ali();
		Drive.openDrawerItem(main, 2);
		((ViewPager) Drive.shows(main, CardsTabFragment.class).getView().findViewById(R.id.viewpager)).setCurrentItem(1);
		main.findViewById(R.id.actionbar_menu).performClick();
		View form = tab(main, CardToCardFragment.class);
		Drive.until("the offer to choose cards", () -> Drive.latestDialogText().contains(main.getString(R.string.no_card_title)));
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		((AnsarCardFavoriteEditTextView) form.findViewById(R.id.card_dest_edittext)).setSelection("6273811000000031");
		card(form, "12345", "123", "0512");
		type(form, R.id.amount, "40000");
		form.findViewById(R.id.button).performClick();
		Drive.until("asked to choose a card", () -> Drive.latestDialogText().contains(main.getString(R.string.card_select)));
	}

	/** What the transfer tabs refuse themselves (an empty field, a short balance) and what the bank refuses (a wrong PIN or ticket, a short balance). */
	@Test
	public void refusals() throws Exception {
		BankServer bank = AppProcess.bank();
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		long before = bank.balance("0102-110-98765434-001");
		View form = tab(main, TransferNormalFragment.class);
		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toOthersMobile);
		((AnsarMobileFavoriteEditTextView) form.findViewById(R.id.mobile_dest)).setText("09120000001");
		form.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_empty), error(form, R.id.amount));
		type(form, R.id.amount, Long.toString(before + 1000000));
		form.findViewById(R.id.button).performClick();
		Drive.until("the tab's balance check", () -> main.getString(R.string.amount_not_available).equals(error(form, R.id.amount)));
		type(form, R.id.amount, "10000000");
		submit(form, "Ali Ahmadi");
		Drive.until("the ticket dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.security_desc) != null);
		((AnsarEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.mobile)).setText("0000"); // the bank's tickets have 6 digits
		ShadowDialog.getLatestDialog().findViewById(R.id.exitYes).performClick();
		Drive.until("the bank's refusal of the ticket", () -> Drive.latestDialogText().contains("The transfer ticket is wrong or has expired."));

		View cards = tab(main, CardToCardFragment.class);
		((AnsarCardFavoriteEditTextView) cards.findViewById(R.id.card_dest_edittext)).setSelection("6273811000000015");
		card(cards, "11111", "456", "0608");
		type(cards, R.id.amount, "40000");
		cards.findViewById(R.id.button).performClick();
		Drive.until("the bank's refusal of the PIN", () -> Drive.latestDialogText().contains("The card PIN is wrong."));
		card(cards, "54321", "456", "0608");
		type(cards, R.id.amount, Long.toString(before + 1000000));
		submit(cards, "Ali Ahmadi");
		Drive.until("the bank's refusal of the amount", () -> Drive.latestDialogText().contains("The balance is not enough for this transaction."));
		assertEquals(before, bank.balance("0102-110-98765434-001"));
	}

	@Test
	public void payAnInstallmentFromTheDashboardADepositAndByCard() throws Exception {
		BankServer bank = AppProcess.bank();
		MainActivity main = ali();
		long from = bank.balance("0101-110-12345679-001");
		// the dashboard's loan: its pay dialog, then the confirm dialog
		View[] dashboardLoan = new View[1];
		Drive.until("the dashboard's loan", () -> {
			for (Fragment shown : main.getSupportFragmentManager().findFragmentById(R.id.home_container).getChildFragmentManager().getFragments())
				if (shown instanceof DashboardLoanFragment && shown.isResumed()) dashboardLoan[0] = shown.getView();
			return dashboardLoan[0] != null;
		});
		dashboardLoan[0].findViewById(R.id.pay_rel).performClick();
		Drive.until("the pay dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.pay_rel) == null && ShadowDialog.getLatestDialog().findViewById(R.id.amount) != null);
		View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(pay, R.id.amount, "10000");
		confirm(pay, "0101-610-12345679-001");
		assertEquals(from - 10000, bank.balance("0101-110-12345679-001"));

		Drive.openDrawerItem(main, 3);
		ListView[] loans = new ListView[1];
		Drive.until("the loan list", () -> {
			for (Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.home_container).getChildFragmentManager().getFragments())
				if (tab instanceof LoanListFragment && tab.getView() != null) loans[0] = tab.getView().findViewById(R.id.listview);
			return loans[0] != null && loans[0].getCount() > 0;
		});
		loans[0].performItemClick(loans[0], 0, loans[0].getItemIdAtPosition(0));
		LoanDetailTabActivity loan = Robolectric.buildActivity(LoanDetailTabActivity.class, Drive.started(main, LoanDetailTabActivity.class)).setup().get();
		ViewPager pages = loan.findViewById(R.id.viewpager);
		from = bank.balance("0101-110-12345679-001");
		View form = page(pages, LoanPayFragment.class);
		type(form, R.id.amount, "20000");
		confirm(form, "0101-610-12345679-001");
		assertEquals(from - 20000, bank.balance("0101-110-12345679-001"));

		// by card, with the dynamic password the bank sends by SMS
		View byCard = page(pages, LoanPayCardFragment.class);
		payWithDynamicPassword(byCard, "30000", "123", "0512", "09120000001");
		confirm(byCard, "0101-610-12345679-001");
		assertEquals(from - 50000, bank.balance("0101-110-12345679-001"));
	}

	/**
	 * With no account and no card chosen (all unticked): each pay form, its offer
	 * dismissed, asks for one; a transfer between own accounts is not sent.
	 */
	@Test
	public void noAccountOrCardChosen() throws Exception {
		MainActivity main = ali();
		HamrahBankAnsarDatabase db = HamrahBankAnsarApplication.getInstance().getDatabase();
		for (DepositRoom deposit : db.depositDao().select()) {
			deposit.setChoosen(false);
			db.depositDao().update(deposit);
		}
		for (CardRoom card : db.cardDao().select()) {
			card.setChoosen(false);
			db.cardDao().update(card);
		}
		ViewPager pages = ReminderJobsTest.openLoan(main, "0101-610-12345679-001").findViewById(R.id.viewpager);
		View form = page(pages, LoanPayFragment.class);
		type(form, R.id.amount, "20000");
		asksFor(form, main.getString(R.string.deposit_select));
		form = page(pages, LoanPayCardFragment.class);
		type(form, R.id.amount, "30000");
		card(form, "12345", "123", "0512");
		asksFor(form, main.getString(R.string.card_select));

		form = tab(main, TransferNormalFragment.class);
		ShadowDialog.getLatestDialog().dismiss();
		((RadioGroup) form.findViewById(R.id.radioType)).check(R.id.toMe);
		type(form, R.id.amount, "30000");
		form.findViewById(R.id.button).performClick();
		assertEquals("", Drive.latestDialogText());
	}

	/** Dismisses the offer to choose one and taps the form's button: a message asks for one. */
	private static void asksFor(View form, String message) {
		ShadowDialog.getLatestDialog().dismiss();
		form.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(message));
	}

	/** An IBAN computed from a deposit number, one looked up at the bank (its bank and owner), a wrong one refused. */
	@Test
	public void ibanTools() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 17);
		View tools = Drive.shows(main, ToolsFragment.class).getView();
		((AnsarDepositFavoriteEditTextView) tools.findViewById(R.id.deposit)).setSelection("0101-110-12345679-001");
		tools.findViewById(R.id.button).performClick();
		assertEquals("IR590630010111012345679001", ((TextView) tools.findViewById(R.id.shaba)).getText().toString());

		((AnsarShabaFavoriteEditTextView) tools.findViewById(R.id.shaba2)).setSelection("IR050170000000123456789012");
		tools.findViewById(R.id.verify).performClick();
		ListView owners = tools.findViewById(R.id.listview);
		Drive.until("the IBAN's owner", () -> owners.getAdapter() != null && owners.getCount() > 0);
		StringBuilder shown = new StringBuilder();
		Drive.texts(owners.getAdapter().getView(0, null, owners), shown);
		assertEquals("Hamid Rostami\n", shown.toString());
		assertEquals("MELLI", ((TextView) tools.findViewById(R.id.fromTextView)).getText().toString());

		((AnsarShabaFavoriteEditTextView) tools.findViewById(R.id.shaba2)).setSelection("IR050170000000123456789099");
		tools.findViewById(R.id.verify).performClick();
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("The IBAN is unknown."));
	}

	/** A monthly standing transfer to another's deposit, then in the list (drawer 20): its detail from the bank, cancelled. */
	@Test
	public void standingTransferCreatedListedAndCancelled() throws Exception {
		MainActivity main = ali();
		View form = tab(main, AutoTransferFragment.class);
		((AnsarDepositFavoriteEditTextView) form.findViewById(R.id.deposit_dest_edittext)).setSelection("0102-110-98765434-001");
		type(form, R.id.amount, "100000");
		((AnsarSpinnerView) form.findViewById(R.id.type_spinner)).setSelection(2);
		((AnsarSpinnerView) form.findViewById(R.id.count_spinner)).setSelection(2);
		String[] start = ((AnsarEditTextView) form.findViewById(R.id.from_date)).getText().split("/");
		confirm(form, "0102-110-98765434-001");

		Drive.openDrawerItem(main, 20);
		View list = page(Drive.shows(main, TransferTabsFragment.class).getView().findViewById(R.id.viewpager), AutoTransferListFragment.class);
		ListView transfers = list.findViewById(R.id.listview);
		Drive.until("the standing transfer listed", () -> transfers.getAdapter() != null && transfers.getCount() == 1);
		transfers.getAdapter().getView(0, null, transfers).findViewById(R.id.detail).performClick();
		int months = Integer.parseInt(start[1]) + 1, day = Integer.parseInt(start[2]);
		String end = String.format("%04d/%02d/%02d", Integer.parseInt(start[0]) + months / 12, months % 12 + 1, Math.min(day, months % 12 < 6 ? 31 : months % 12 < 11 ? 30 : 29));
		Drive.until("its detail, to the last payment's day", () -> Drive.latestDialogText().contains("تا تاریخ: " + end + "\n"));
		ShadowDialog.getLatestDialog().dismiss();

		transfers.getAdapter().getView(0, null, transfers).findViewById(R.id.cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the transfer cancelled, listed once", () -> transfers.getCount() == 1
				&& Drive.viewWithText(transfers.getAdapter().getView(0, null, transfers), AutoTransferRoom.Status.CANCELED.toString()) != null);
	}

	/**
	 * A standing transfer of 3 billion rials every two months from the 15th of month 6: its
	 * dates keep the 15th across months of 31 and 30 days; the amount goes with the SMS ticket to the
	 * bank, which refuses it over its limit.
	 */
	@Test
	public void standingTransferEveryTwoMonthsOfBillions() throws Exception {
		View form = tab(ali(), AutoTransferFragment.class);
		((AnsarDepositFavoriteEditTextView) form.findViewById(R.id.deposit_dest_edittext)).setSelection("0102-110-98765434-001");
		type(form, R.id.amount, "3000000000");
		int year = new PersianDate().getYear() + 1;
		type(form, R.id.from_date, year + "/06/15");
		((AnsarSpinnerView) form.findViewById(R.id.type_spinner)).setSelection(2);
		((AnsarSpinnerView) form.findViewById(R.id.length_spinner)).setSelection(1);
		((AnsarSpinnerView) form.findViewById(R.id.count_spinner)).setSelection(1);
		submit(form, year + "/08/15");
		ticketBySms();
		Drive.until("the bank's refusal over its limit", () -> Drive.latestDialogText().contains("The amount is more than the limit."));
	}

	/** SATNA to another bank's IBAN: its owner's names filled by the IBAN check, the SMS ticket. */
	@Test
	public void satnaToAnotherBank() throws Exception {
		BankServer bank = AppProcess.bank();
		View form = tab(ali(), SatnaTransferFragment.class);
		long from = bank.balance("0101-110-12345679-001");
		((AnsarShabaFavoriteEditTextView) form.findViewById(R.id.shaba)).setSelection("IR900120000000987654321098");
		form.findViewById(R.id.verify).performClick();
		Drive.until("the IBAN's owner", () -> Drive.latestDialogText().contains("MELLAT"));
		ShadowDialog.getLatestDialog().findViewById(R.id.returnButton).performClick();
		assertEquals("Maryam", ((AnsarEditTextView) form.findViewById(R.id.name)).getText());
		assertEquals("Hosseini", ((AnsarEditTextView) form.findViewById(R.id.family)).getText());
		type(form, R.id.phone, "09121234567");
		type(form, R.id.amount, "150000000");
		submit(form, "Maryam Hosseini");
		ticketBySms();
		receipt();
		assertEquals(from - 150000000, bank.balance("0101-110-12345679-001"));
	}

	/** The SATNA receipt saves the IBAN the money went to in the contact Reza. */
	@Test
	public void satnaReceiptSavesItsIbanToAContact() throws Exception {
		View form = tab(ali(), SatnaTransferFragment.class);
		((AnsarShabaFavoriteEditTextView) form.findViewById(R.id.shaba)).setSelection("IR900120000000987654321098");
		type(form, R.id.name, "Maryam");
		type(form, R.id.family, "Hosseini");
		type(form, R.id.phone, "09121234567");
		type(form, R.id.amount, "150000000");
		submit(form, "Maryam Hosseini");
		ticketBySms();
		Drive.until("the receipt", () -> Drive.latestDialogText().contains(TransactionLogType.RECEIPT.toString()));
		Dialog receipt = ShadowDialog.getLatestDialog();
		receipt.findViewById(R.id.saveCardLayout).performClick();
		receipt.findViewById(R.id.save_in_existing_contact).performClick();
		ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.confirmListView);
		Drive.until("the contacts", () -> contacts.getCount() > 0);
		for (int i = 0; i < contacts.getCount(); i++)
			if ("Reza".equals(((ContactRoom) contacts.getItemAtPosition(i)).getName())) contacts.performItemClick(contacts, i, i);
		Drive.until("the IBAN saved to Reza", () -> HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao()
				.selectByValue("IR900120000000987654321098").size() == 1);
	}

	/** PAYA to another bank's IBAN with the SMS ticket; the order in the list of drawer 20 with its source IBAN. */
	@Test
	public void payaToAnotherBankThenListed() throws Exception {
		BankServer bank = AppProcess.bank();
		MainActivity main = ali();
		View form = tab(main, PayaTransferFragment.class);
		long from = bank.balance("0101-110-12345679-001");
		((AnsarShabaFavoriteEditTextView) form.findViewById(R.id.shaba)).setSelection("IR050170000000123456789012");
		type(form, R.id.name, "Hamid");
		type(form, R.id.family, "Rostami");
		type(form, R.id.amount, "70000");
		form.findViewById(R.id.button).performClick();
		ticketBySms();
		receipt();
		assertEquals(from - 70000, bank.balance("0101-110-12345679-001"));

		Drive.openDrawerItem(main, 20);
		View list = page(Drive.shows(main, TransferTabsFragment.class).getView().findViewById(R.id.viewpager), PayaFragment.class);
		ListView orders = list.findViewById(R.id.listview);
		Drive.until("the PAYA order listed", () -> orders.getAdapter() != null && orders.getCount() == 1);
		StringBuilder shown = new StringBuilder();
		Drive.texts(orders.getAdapter().getView(0, null, orders), shown);
		assertTrue(shown.toString(), shown.toString().contains("IR590630010111012345679001"));
	}

	/** Saves a card in a card-services list screen (its add button and dialog); returns the screen's list. */
	private static ListView saveCard(LoginActivity services, Class<? extends Fragment> screen, String number, String name) {
		Drive.openCardService(services, screen);
		View list = services.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
		list.findViewById(R.id.fab).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) add.findViewById(R.id.card_number)).setText(number);
		((AnsarEditTextView) add.findViewById(R.id.card_name)).setText(name);
		add.findViewById(R.id.yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewById(R.id.listview);
	}

	/** Taps the empty card field: it offers just the saved cards given, in that order (a source field no destination, and the reverse); picks the first. */
	private static void pickOffered(View form, int field, String... cards) {
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		form.findViewById(field).findViewById(R.id.edittext0).performClick();
		Drive.until("the saved cards offered", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		ListView offered = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// in the order of the bank's contacts, which the tests before this one in the JVM may have changed
		List<String> shown = new ArrayList<>(), expected = new ArrayList<>(Arrays.asList(cards));
		for (int i = 0; i < offered.getCount(); i++) shown.add((String) offered.getItemAtPosition(i));
		Collections.sort(shown);
		Collections.sort(expected);
		assertEquals(expected, shown);
		offered.performItemClick(offered, 0, 0);
	}

	/**
	 * In card services: a source card and a destination card saved in their lists,
	 * then card to card from the saved source card to the saved destination (each the one its field
	 * offers) and an installment of another's loan, each with the bank's dynamic password by SMS.
	 */
	@Test
	public void cardServicesCardsThenCardToCardAndAnInstallment() throws Exception {
		BankServer bank = AppProcess.bank();
		long sara = bank.balance("0102-110-98765434-001"), ali = bank.balance("0101-110-12345679-001");
		LoginActivity services = Drive.cardServicesActivated("09120000002");
		ListView sources = saveCard(services, CardServiceCardFragment.class, "6273811000000023", "Mine");
		assertEquals(1, sources.getCount());
		services.onBackPressed();
		ListView destinations = saveCard(services, SelectedDestinationFragment.class, "6273811000000015", "Ali");
		Drive.until("the destination listed", () -> destinations.getCount() == 1);
		services.onBackPressed();

		Drive.openCardService(services, CardServiceCardToCardFragment.class);
		View form = services.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
		pickOffered(form, R.id.card_spinner, "6273811000000023");
		pickOffered(form, R.id.card_dest_edittext, "6273811000000015");
		payWithDynamicPassword(form, "45000", "456", "0608", "09120000002");
		confirm(form, "Ali Ahmadi");
		assertEquals(sara - 45000, bank.balance("0102-110-98765434-001"));
		assertEquals(ali + 45000, bank.balance("0101-110-12345679-001"));

		// In card services: an installment of Ali's loan by Sara's card
		services.onBackPressed();
		Drive.openCardService(services, CardServiceLoanPayFragment.class);
		View loan = services.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
		((AnsarDepositLoanEditTextView) loan.findViewById(R.id.loan_number)).setSelection("0101-610-12345679-001");
		((AnsarCardFavoriteEditTextView) loan.findViewById(R.id.card_spinner)).setSelection("6273811000000023");
		payWithDynamicPassword(loan, "25000", "456", "0608", "09120000002");
		confirm(loan, "Ali Ahmadi");
		assertEquals(sara - 70000, bank.balance("0102-110-98765434-001"));
	}
}
