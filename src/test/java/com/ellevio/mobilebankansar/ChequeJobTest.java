package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.SayyadChequeActivity;
import com.ellevio.mobilebankansar.cardservices.SayyadChequeServicesFragment;
import com.ellevio.mobilebankansar.cardservices.ChequeBookListFragment;
import com.ellevio.mobilebankansar.cardservices.ChequePageListFragment;
import com.ellevio.mobilebankansar.cardservices.ChequeServiceMenuFragment;
import com.ellevio.mobilebankansar.cardservices.ChequesTabFragment;
import com.ellevio.mobilebankansar.cardservices.SayyadChequePreviewFragment;
import com.ellevio.mobilebankansar.cardservices.SayyadChequeRecordFragment;
import com.ellevio.mobilebankansar.cardservices.AppSettingsFragment;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.model.SayyadPersonalityType;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cheque books, their pages and a page's reminder; Sayyad cheques. */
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
		Drive.shows(main, AppSettingsFragment.class).getView().findViewById(R.id.cheque_reminder).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		Drive.until("the page's reminder in the settings' dialog", () -> ((AnsarEditTextView) settings.findViewById(R.id.desc)).getText().equals("rent"));
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("7700100000000002"));
		// then a page without a reminder: its form shows today, and the reminder is set for today
		AnsarSpinnerView pageList = settings.findViewById(R.id.cheque_page_spinner);
		pageList.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ChequePageRoom other = (ChequePageRoom) pageList.getSelectedItem();
		((AnsarEditTextView) settings.findViewById(R.id.amount)).setText("7000000");
		((AnsarEditTextView) settings.findViewById(R.id.desc)).setText("fee");
		settings.findViewById(R.id.exitYes).performClick();
		assertEquals(new com.ellevio.mobilebankansar.utils.PersianDate().getDateString(),
				HamrahBankAnsarApplication.getInstance().getDatabase().chequePageDao().selectById(other.getId()).get(0).getReminder_cheque_time());
	}

	/** A Sayyad cheque from a page of the book to another customer; a short id and a wrong national code refused. */
	@Test
	public void aSayyadChequeToAnotherCustomer() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		Drive.firstSyncEnded(main);
		Drive.openDrawerItem(main, 9);
		ListView menu = Drive.shows(main, ChequeServiceMenuFragment.class).getView().findViewById(R.id.listview);
		menu.performItemClick(menu, 0, 0);
		SayyadChequeActivity sayyad = Robolectric.buildActivity(SayyadChequeActivity.class, Drive.started(main, SayyadChequeActivity.class)).setup().get();
		ListView services = shown(sayyad, SayyadChequeServicesFragment.class).findViewById(R.id.listview);
		services.performItemClick(services, 0, 0);
		View form = shown(sayyad, SayyadChequeRecordFragment.class);

		AnsarEditTextView id = form.findViewById(R.id.sayyad_cheque_id);
		id.setText("770010000000004");
		((AnsarEditTextView) form.findViewById(R.id.amount)).setText("3000000");
		form.findViewById(R.id.deadline).performClick();
		Drive.pickDate(1406, 2, 10);
		((AnsarShabaFavoriteEditTextView) form.findViewById(R.id.shaba)).setSelection("IR590630010111012345679001");
		form.findViewById(R.id.add_new_receiver).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog receiver = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) receiver.findViewById(R.id.name)).setText("سارا کریمی");
		AnsarEditTextView nationalCode = receiver.findViewById(R.id.id);
		nationalCode.setText("0098765433");
		receiver.findViewById(R.id.confirm).performClick();
		assertEquals(form.getContext().getString(R.string.error_national_code), nationalCode.getEditText().getError().toString());
		nationalCode.setText("0098765434");
		receiver.findViewById(R.id.confirm).performClick();
		assertTrue(!receiver.isShowing());

		form.findViewById(R.id.preview).performClick();
		assertEquals(form.getContext().getString(R.string.invalid_sayyad_cheque_id), id.getEditText().getError().toString());
		id.setText("7700100000000004");
		form.findViewById(R.id.preview).performClick();
		shown(sayyad, SayyadChequePreviewFragment.class).findViewById(R.id.submit).performClick();
		Drive.until("the bank's report", () -> ShadowDialog.getLatestDialog().findViewById(R.id.transaction_desc) instanceof ListView);
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.transaction_desc);
		StringBuilder report = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) Drive.texts(rows.getAdapter().getView(i, null, rows), report);
		assertTrue(report.toString(), report.toString().contains("سارا کریمی") && report.toString().contains("IR590630010111012345679001"));
	}

	/** A receiver restored from a screen's saved state (a Parcel) keeps its personality type, which the transfer request names. */
	@Test
	public void aReceiverKeepsItsTypeThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		new SayyadChequeHolder("Sara", "0098765434", SayyadPersonalityType.LEGAL, "p1").writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("Sara*0098765434*LEGAL*p1", SayyadChequeHolder.CREATOR.createFromParcel(parcel).toString());
	}

	/** Waits for the Sayyad screen to show a fragment of the class and returns its view. */
	private static View shown(SayyadChequeActivity sayyad, Class<? extends Fragment> type) {
		Drive.until(type.getSimpleName() + " shown", () -> type.isInstance(sayyad.getSupportFragmentManager().findFragmentById(R.id.sayyad_cheque_container)));
		return sayyad.getSupportFragmentManager().findFragmentById(R.id.sayyad_cheque_container).getView();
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
