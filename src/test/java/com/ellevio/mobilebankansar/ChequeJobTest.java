package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.ChequeBookListFragment;
import com.ellevio.mobilebankansar.cardservices.ChequePageListFragment;
import com.ellevio.mobilebankansar.cardservices.ChequeServiceMenuFragment;
import com.ellevio.mobilebankansar.cardservices.ChequesTabFragment;
import com.ellevio.mobilebankansar.cardservices.SettingsFragment2;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: cheque books, their pages and a page's reminder. */
@RunWith(RobolectricTestRunner.class)
public class ChequeJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Drawer "cheques": the book's pages as the bank reports them; a cashed page and a past date refused; the settings' dialog shows the reminder set. */
	@Test
	public void aBooksPagesAndAPageReminder() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		ListView pages = pagesOfTheBook(main);
		assertEquals(5, pages.getAdapter().getCount());

		edit(pages, "7700100000000001");
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("A reminder can only be set for an unused cheque."));
		ShadowDialog.getLatestDialog().dismiss();

		edit(pages, "7700100000000002");
		Dialog reminder = ShadowDialog.getLatestDialog();
		fill(reminder, 1404, 1, 1);
		Drive.until("a past date refused", () -> Drive.latestDialogText().contains("The date must be after today."));
		ShadowDialog.getLatestDialog().dismiss();
		fill(reminder, 1410, 3, 20);
		Drive.until("the reminder set", () -> !reminder.isShowing());
		ChequePageRoom page = HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().selectByBookSerial("77001").get(1);
		assertEquals("1410/03/20", page.getReminder_cheque_time());

		main.getSupportFragmentManager().popBackStackImmediate();
		Drive.openDrawerItem(main, 16);
		Drive.shows(main, SettingsFragment2.class).getView().findViewById(R.id.cheque_reminder).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		Drive.until("the page's reminder in the settings' dialog", () -> ((AnsarEditTextView) settings.findViewById(R.id.desc)).getText().equals("rent"));
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("7700100000000002"));
	}

	/** Drawer "cheques" -> "my cheques" -> the book -> its pages tab, loaded from the bank. */
	static ListView pagesOfTheBook(MainActivity main) {
		Drive.openDrawerItem(main, 9);
		ListView menu = Drive.shows(main, ChequeServiceMenuFragment.class).getView().findViewById(R.id.listview);
		menu.performItemClick(menu, 1, 1);
		ListView books = null;
		for (Fragment tab : Drive.shows(main, ChequesTabFragment.class).getChildFragmentManager().getFragments())
			if (tab instanceof ChequeBookListFragment) books = tab.getView().findViewById(R.id.listview);
		ListView rows = books;
		Drive.until("the cheque book", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows, 0, 0);
		ChequeDetailTabActivity book = Robolectric.buildActivity(ChequeDetailTabActivity.class, Drive.started(main, ChequeDetailTabActivity.class)).setup().get();
		View tab = null;
		for (Fragment fragment : book.getSupportFragmentManager().getFragments())
			if (fragment instanceof ChequePageListFragment) tab = fragment.getView();
		tab.findViewById(R.id.no_data).performClick(); // none stored yet: "tap to load"
		ListView pages = tab.findViewById(R.id.listview);
		Drive.until("the pages", () -> pages.getAdapter() != null);
		return pages;
	}

	/** Taps the page's reminder (edit) button. */
	static void edit(ListView pages, String number) {
		for (int i = 0; i < pages.getAdapter().getCount(); i++)
			if (((ChequePageRoom) pages.getAdapter().getItem(i)).getNumber().equals(number))
				pages.getAdapter().getView(i, null, pages).findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills a page's reminder dialog (amount, note, the cheque's date picked, two days ahead) and confirms. */
	static void fill(Dialog reminder, int year, int month, int day) {
		((AnsarEditTextView) reminder.findViewById(R.id.amount)).setText("5000000");
		((AnsarEditTextView) reminder.findViewById(R.id.desc)).setText("rent");
		reminder.findViewById(R.id.date).performClick();
		Drive.pickDate(year, month, day);
		((AnsarSpinnerView) reminder.findViewById(R.id.spinnerview)).setSelection(2);
		reminder.findViewById(R.id.exitYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
