package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.BillListFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceBillListFragment;
import com.ellevio.mobilebankansar.cardservices.BillServicesFragment;
import com.ellevio.mobilebankansar.cardservices.LoanInstallmentsFragment;
import com.ellevio.mobilebankansar.cardservices.LoanListFragment;
import com.ellevio.mobilebankansar.cardservices.LoanTabFragment;
import com.ellevio.mobilebankansar.cardservices.ReminderFragment;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import ir.mirrajabi.persiancalendar.PersianCalendarView;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The reminders the customer sets are on the calendar, arrive when due, and their notification shows them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Reminders two days ahead of each unpaid installment; the first installment's three arrive, the due-date one last. */
	@Test
	public void everyReminderOfAnInstallmentArrives() throws Exception {
		remindTwoDaysAhead(Drive.loggedIn("sara", "Sara5678"));
		for (String day : new String[]{"1410/01/13", "1410/01/14", "1410/01/15"}) {
			String shown = remindAndTap();
			assertTrue(day + ": " + shown, shown.contains("0102-610-98765434-001") && shown.contains("1410/01/15"));
		}
	}

	/**
	 * The installments a refresh brings: the bank reports an unpaid installment
	 * past its date late, with its delay days and penalty (6% a year); a second refresh updates the
	 * same rows.
	 */
	@Test
	public void aLateInstallmentAndRowsKeptOnRefresh() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		View tab = installmentsTab(openLoan(main, "0101-610-12345679-001"));
		tab.findViewById(R.id.no_data).performClick();
		ListView installments = tab.findViewById(R.id.listview);
		Drive.until("the installments", () -> installments.getAdapter() != null && installments.getAdapter().getCount() == 4);
		List<LoanInstallmentRoom> rows = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber("0101-610-12345679-001");
		long late = ChronoUnit.DAYS.between(LocalDate.of(2022, 6, 22), LocalDate.now()); // 1401/04/01
		assertEquals(LoanInstallmentRoom.Status.PAID, rows.get(1).getPay_status());
		assertEquals(LoanInstallmentRoom.Status.NOT_PAID_AFTER_MATURITY, rows.get(2).getPay_status());
		assertEquals(late + "", rows.get(2).getDelay_day());
		assertEquals(Long.parseLong(rows.get(2).getUnpaid_amount()) * late * 6 / 36500 + "", rows.get(2).getPenalty()); // other tests pay some of it

		BankService.getInstance(main).fetchLoanInstallments("0101-610-12345679-001");
		List<LoanInstallmentRoom> again = HamrahBankAnsarApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber("0101-610-12345679-001");
		assertEquals(rows.size(), again.size());
		for (int i = 0; i < rows.size(); i++) assertEquals(rows.get(i).getId(), again.get(i).getId());
	}

	/**
	 * The calendar, opened after installment reminders were set, shows each installment's due day and its reminder days;
	 * switched to cheques it shows none of them, and back to loans each once.
	 */
	@Test
	public void theCalendarShowsInstallmentsAndTheirReminders() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		remindTwoDaysAhead(main);
		Drive.openDrawerItem(main, 31);
		PersianCalendarView calendar = Drive.shows(main, ReminderFragment.class).getView().findViewById(R.id.persian_calendar);
		Drive.until("the calendar", () -> calendar.getVisibility() == View.VISIBLE);
		assertEquals("", onDay(calendar, 1410, 1, 12));
		assertTrue(onDay(calendar, 1410, 1, 13).contains("یادآور قسط برای تسهیلات به شماره : 0102-610-98765434-001"));
		assertTrue(onDay(calendar, 1410, 1, 15).contains("سر رسید قسط برای تسهیلات به شماره : 0102-610-98765434-001"));
		assertTrue(onDay(calendar, 1410, 2, 15).contains("سر رسید قسط"));

		// The spinner's own two-argument setSelection: one selection event, as a pick makes (Robolectric's
		// setSelection(int) calls the listener itself and then the layout calls it again).
		AnsarSpinnerView type = Drive.shows(main, ReminderFragment.class).getView().findViewById(R.id.selector_spinner);
		type.getSpinner().setSelection(1, false); // cheques: sara has none
		Drive.until("the cheques' load", () -> Drive.latestDialogText().contains(main.getString(R.string.error_no_unused_cheque)));
		assertFalse(onDay(calendar, 1410, 1, 13).contains("یادآور قسط"));
		type.getSpinner().setSelection(0, false);
		Drive.until("the loans' calendar", () -> calendar.getVisibility() == View.VISIBLE);
		String due = onDay(calendar, 1410, 1, 15);
		assertEquals(due, 1, due.split("سر رسید قسط برای تسهیلات به شماره : 0102-610-98765434-001", -1).length - 1);
	}

	/** Cheque reminders: a page's reminders two days ahead are on the calendar, and each arrives, the cheque's day too. */
	@Test
	public void everyReminderOfAChequePageArrives() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		ListView pages = ChequeJobTest.pagesOfTheBook(main);
		ChequeJobTest.edit(pages, "7700100000000002");
		Dialog reminder = ShadowDialog.getLatestDialog();
		ChequeJobTest.fill(reminder, 1410, 3, 20);
		Drive.until("the reminder set", () -> !reminder.isShowing());

		Drive.openDrawerItem(main, 31);
		View screen = Drive.shows(main, ReminderFragment.class).getView();
		((AnsarSpinnerView) screen.findViewById(R.id.selector_spinner)).setSelection(1);
		PersianCalendarView calendar = screen.findViewById(R.id.persian_calendar);
		Drive.until("the cheques' calendar", () -> onDay(calendar, 1410, 3, 20).contains("سررسید برگه چک به شماره : 7700100000000002"));
		assertTrue(onDay(calendar, 1410, 3, 18).contains("یادآور برگه چک به شماره : 7700100000000002"));

		for (String day : new String[]{"1410/03/18", "1410/03/19", "1410/03/20"}) {
			String shown = remindAndTap();
			assertTrue(day + ": " + shown, shown.contains("7700100000000002") && shown.contains("5,000,000") && shown.contains("rent"));
		}
	}

	/**
	 * Card services' bill management: a bill id with a wrong check digit refused, a saved
	 * bill's reminder every 30 days from a date (reopened and confirmed unchanged, it stays); it arrives
	 * 30 days on, and the next is scheduled 30 days after that.
	 */
	@Test
	public void aRepeatingBillReminderArrivesAndIsRescheduled() throws Exception {
		LoginActivity login = Drive.cardServicesActivated("09120000002");
		Drive.openCardService(login, BillServicesFragment.class);
		ListView bills = Drive.shows(login, BillServicesFragment.class).getView().findViewById(R.id.listview);
		bills.performItemClick(bills, 2, 2);
		View saved = Drive.shows(login, CardServiceBillListFragment.class).getView();

		saved.findViewById(R.id.fab).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		AnsarEditTextView billId = add.findViewById(R.id.card_number);
		billId.setText("1234567890118");
		((AnsarEditTextView) add.findViewById(R.id.card_name)).setText("home");
		add.findViewById(R.id.edit).performClick();
		assertEquals("Bill ID is not valid.", billId.getEditText().getError().toString());
		billId.setText("1234567890117");
		add.findViewById(R.id.edit).performClick();
		RecyclerView rows = saved.findViewById(R.id.listview);
		Drive.until("the bill saved", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);

		rows.getChildAt(0).findViewById(R.id.reminder).performClick();
		Dialog reminder = ShadowDialog.getLatestDialog();
		reminder.findViewById(R.id.date).performClick();
		Drive.pickDate(1410, 1, 1);
		reminder.findViewById(R.id.confirm).performClick();
		FavoriteRoom bill = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills().get(0);
		assertEquals("1410/01/31", bill.getReminderDate());
		rows.getChildAt(0).findViewById(R.id.reminder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // reopened, confirmed unchanged
		bill = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills().get(0);
		assertEquals("1410/01/31", bill.getReminderDate());
		ShadowAlarmManager alarms = shadowOf(login.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());

		String shown = remindAndTap();
		assertTrue(shown, shown.contains("1234567890117"));
		bill = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills().get(0);
		assertEquals("1410/02/30", bill.getReminderDate());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	/** Logged-in bill management: a bill's reminder, reopened and confirmed unchanged, keeps its next date. */
	@Test
	public void aBillReminderConfirmedUnchangedKeepsItsDate() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 5);
		Drive.until("the bills menu", () -> main.findViewById(R.id.listview) != null);
		ListView menu = main.findViewById(R.id.listview);
		menu.performItemClick(menu, 2, 2);
		View list = Drive.shows(main, BillListFragment.class).getView();
		list.findViewById(R.id.fab).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) add.findViewById(R.id.card_number)).setText("1234567890117");
		((AnsarEditTextView) add.findViewById(R.id.card_name)).setText("home");
		add.findViewById(R.id.edit).performClick();
		RecyclerView rows = list.findViewById(R.id.listview);
		Drive.until("the bill saved", () -> rows.getChildCount() == 1);

		rows.getChildAt(0).findViewById(R.id.reminder).performClick();
		Dialog reminder = ShadowDialog.getLatestDialog();
		reminder.findViewById(R.id.date).performClick();
		Drive.pickDate(1410, 1, 1);
		reminder.findViewById(R.id.confirm).performClick();
		rows.getChildAt(0).findViewById(R.id.reminder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // reopened, confirmed unchanged
		assertEquals("1410/01/31", HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBills().get(0).getReminderDate());
		assertEquals(1, shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}

	/** Runs the due job (Drive.runDueJob) and taps its notification: what the screen it opens shows. */
	private static String remindAndTap() throws Exception {
		Drive.runDueJob();
		Activity screen = PushJobTest.tapLatestNotification();
		screen.finish();
		return PushJobTest.shown(screen) + Drive.latestDialogText();
	}

	/** Taps the day: the text of the dialog it opens ("" when it opens none). */
	private static String onDay(PersianCalendarView calendar, int year, int month, int day) {
		ShadowDialog.reset();
		calendar.getCalendar().getOnDayClickedListener().onClick(new PersianDate(year, month, day));
		shadowOf(Looper.getMainLooper()).idle();
		return Drive.latestDialogText();
	}

	/** The loan's installments tab: its installments loaded, reminders set two days ahead of each unpaid one. */
	private static void remindTwoDaysAhead(MainActivity main) {
		LoanDetailTabActivity loan = openLoan(main, "0102-610-98765434-001");
		View tab = installmentsTab(loan);
		tab.findViewById(R.id.no_data).performClick(); // none stored yet: "tap to load"
		ListView installments = tab.findViewById(R.id.listview);
		Drive.until("the installments", () -> installments.getAdapter() != null && installments.getAdapter().getCount() == 3);
		tab.findViewById(R.id.fab).performClick();
		((AnsarSpinnerView) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerview)).setSelection(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.exitYes).performClick();
		Drive.until("the reminders set", () -> !ShadowDialog.getLatestDialog().isShowing());
		loan.finish();
	}

	/** The loan's installments tab. */
	private static View installmentsTab(LoanDetailTabActivity loan) {
		((ViewPager) loan.findViewById(R.id.viewpager)).setCurrentItem(2);
		for (Fragment fragment : loan.getSupportFragmentManager().getFragments())
			if (fragment instanceof LoanInstallmentsFragment) return fragment.getView();
		throw new AssertionError("no installments tab");
	}

	/** Drawer "loans", the loans list, the loan's row: its detail screen. */
	static LoanDetailTabActivity openLoan(MainActivity main, String number) {
		Drive.openDrawerItem(main, 3);
		LoanTabFragment loans = Drive.shows(main, LoanTabFragment.class);
		ListView list = null;
		for (Fragment tab : loans.getChildFragmentManager().getFragments())
			if (tab instanceof LoanListFragment) list = tab.getView().findViewById(R.id.listview);
		ListView rows = list;
		Drive.until("the loan listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((LoanRoom) rows.getAdapter().getItem(i)).getLoanNumber().equals(number))
				rows.performItemClick(rows, i, i);
		return Robolectric.buildActivity(LoanDetailTabActivity.class, Drive.started(main, LoanDetailTabActivity.class)).setup().get();
	}
}
